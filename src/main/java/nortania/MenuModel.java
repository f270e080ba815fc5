package nortania;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One menu: a title and its items (action ids with label and shortcuts), separators and submenus.
 * fill() turns it into SWT items, looking up each id's action in an ActionMap; dynamic menus
 * (MenuModelBase) override populate() instead. MenuBarModel puts several of them into a menu bar
 * or a popup.
 */
public class MenuModel {
    private static final Object SEPARATOR = new Object();

    @Nullable
    private final String title;
    @Nullable
    private final String id;
    private final List<Object> entries = new ArrayList<>();

    public MenuModel() {
        this(null, null);
    }

    public MenuModel(@Nullable String title) {
        this(title, null);
    }

    /**
     * @param id names the menu for PopupMenu.addMenu, e.g. "tools"
     */
    public MenuModel(@Nullable String title, @Nullable String id) {
        this.title = title;
        this.id = id;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getId() {
        return id;
    }

    /**
     * Adds an item for the action registered under id; the label replaces the action's own.
     */
    @NotNull
    public Item addItem(@NotNull ToolId id, @Nullable String label, @Nullable CommandSet commands) {
        final Item item = new Item(id, label, commands);
        entries.add(item);
        return item;
    }

    public void addSeparator() {
        entries.add(SEPARATOR);
    }

    @NotNull
    public List<Object> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    /**
     * Adds this menu's items to menu. Items whose id has no action in actions are left out, and
     * so are separators at the start, the end or next to another separator.
     */
    public void fill(@NotNull Menu menu, @NotNull ActionMap actions, @Nullable PopupMenu popup) {
        final MenuSink sink = MenuSink.forMenu(menu, actions, popup);
        populate(sink);
        sink.finish();
    }

    /**
     * Emits the items; dynamic menus override this.
     */
    protected void populate(@NotNull MenuSink sink) {
        for (Object entry : entries) {
            if (entry == SEPARATOR) {
                sink.separator();
            } else if (entry instanceof MenuModel) {
                sink.addMenu((MenuModel) entry);
            } else {
                sink.addItem((Item) entry);
            }
        }
    }

    /**
     * Creates the cascade item and the submenu of this menu inside parent.
     */
    @NotNull
    public MenuItem createCascade(@NotNull Menu parent, @NotNull ActionMap actions, @Nullable PopupMenu popup) {
        final MenuItem cascade = new MenuItem(parent, SWT.CASCADE);
        cascade.setText(title != null ? title : "");
        final Menu submenu = new Menu(parent);
        cascade.setMenu(submenu);
        fill(submenu, actions, popup);
        if (popup != null && id != null) {
            popup.menuCreated(id, submenu);
        }
        return cascade;
    }

    /**
     * A menu entry for one action id.
     */
    public static final class Item {
        private final ToolId id;
        @Nullable
        private final String label;
        @Nullable
        private final CommandSet commands;
        private final List<Shortcut> shortcuts = new ArrayList<>();

        Item(@NotNull ToolId id, @Nullable String label, @Nullable CommandSet commands) {
            this.id = id;
            this.label = label;
            this.commands = commands;
        }

        @NotNull
        public ToolId getId() {
            return id;
        }

        @Nullable
        public String getLabel() {
            return label;
        }

        /**
         * The first shortcut is shown and installed as the accelerator; the others also trigger
         * the action where a KeyMap handles keys.
         */
        @NotNull
        public Item setShortcuts(@NotNull Shortcut... shortcuts) {
            this.shortcuts.clear();
            this.shortcuts.addAll(Arrays.asList(shortcuts));
            return this;
        }

        @NotNull
        public Item setShortcut(int modifiers, int keyCode) {
            return setShortcuts(Shortcut.of(modifiers, keyCode));
        }

        @NotNull
        public List<Shortcut> getShortcuts() {
            return Collections.unmodifiableList(shortcuts);
        }

        /**
         * The shortcuts in force: the key map's replacements where the item has commands.
         */
        @NotNull
        public List<Shortcut> resolveShortcuts() {
            return commands != null ? commands.getShortcuts(this) : getShortcuts();
        }
    }
}
