package nortania;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives the items of a menu while it is built and creates them in an SWT menu. Null actions
 * (ids without an action) are skipped; separators are only placed between items.
 */
public final class MenuSink {
    private final Menu menu;
    private final ActionMap actions;
    @Nullable
    private final PopupMenu popup;
    private boolean separatorPending;

    private final List<Action> added = new ArrayList<>();

    private MenuSink(@NotNull Menu menu, @NotNull ActionMap actions, @Nullable PopupMenu popup) {
        this.menu = menu;
        this.actions = actions;
        this.popup = popup;
        // The enabled states are brought up to date each time the menu opens.
        menu.addListener(SWT.Show, e -> {
            for (Action action : added) {
                action.refreshState();
            }
        });
    }

    @NotNull
    public static MenuSink forMenu(@NotNull Menu menu, @NotNull ActionMap actions, @Nullable PopupMenu popup) {
        return new MenuSink(menu, actions, popup);
    }

    /**
     * Adds the action as the menu's default item, shown emphasized.
     */
    public void add(@Nullable Action action) {
        final MenuItem item = addItem(action);
        if (item != null) {
            menu.setDefaultItem(item);
        }
    }

    @Nullable
    public MenuItem addItem(@Nullable Action action) {
        if (action == null) {
            return null;
        }
        flushSeparator();
        added.add(action);
        return ButtonCreator.create(action, menu);
    }

    @Nullable
    public MenuItem addItem(@NotNull MenuModel.Item entry) {
        final MenuItem item = addItem(actions.get(entry.getId()));
        if (item == null) {
            return null;
        }
        final Action action = added.get(added.size() - 1);
        final String shortcutText;
        final List<Shortcut> shortcuts = entry.resolveShortcuts();
        if (!shortcuts.isEmpty()) {
            final Shortcut shortcut = shortcuts.get(0);
            item.setAccelerator(shortcut.getAccelerator());
            shortcutText = "\t" + shortcut.getText();
        } else {
            shortcutText = "";
        }
        // Re-applied after each change of the action, which resets the text to its own label.
        final Runnable applyText = () -> {
            if (!item.isDisposed()) {
                item.setText((entry.getLabel() != null ? entry.getLabel() : item.getText()) + shortcutText);
            }
        };
        applyText.run();
        action.addChangeListener(applyText);
        item.addListener(SWT.Dispose, e -> action.removeChangeListener(applyText));
        return item;
    }

    public void addMenu(@NotNull MenuModel submenu) {
        flushSeparator();
        submenu.createCascade(menu, actions, popup);
    }

    public void separator() {
        separatorPending = true;
    }

    void finish() {
        separatorPending = false;
    }

    private void flushSeparator() {
        if (separatorPending && menu.getItemCount() > 0) {
            new MenuItem(menu, SWT.SEPARATOR);
        }
        separatorPending = false;
    }
}
