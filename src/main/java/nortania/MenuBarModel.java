package nortania;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The menus of a window in their order. install() builds them either as the shell's menu bar or,
 * given a PopupMenu, as a popup at the mouse pointer (show() is the same operation).
 */
public final class MenuBarModel {
    private static final String KEY_FILTER = "nortania.menuKeys";

    private final List<MenuModel> menus = new ArrayList<>();

    /**
     * Appends a menu; the order of the calls is the order in the bar.
     */
    public void add(@NotNull MenuModel menu) {
        menus.add(menu);
    }

    @NotNull
    public List<MenuModel> getMenus() {
        return Collections.unmodifiableList(menus);
    }

    /**
     * Builds the menus with the actions found in actions. Without a popup they become the shell's
     * menu bar, replacing an earlier one, and every shortcut of their items works in the shell. With
     * a popup they are shown as a popup menu at the mouse pointer; the popup reports its named
     * submenus and keeps the menu.
     */
    public void install(@NotNull ActionMap actions, @Nullable PopupMenu popup, @NotNull Shell shell) {
        if (popup != null) {
            final Menu menu = new Menu(shell, SWT.POP_UP);
            popup.setMenu(menu);
            for (MenuModel model : menus) {
                model.createCascade(menu, actions, popup);
            }
            menu.setLocation(shell.getDisplay().getCursorLocation());
            menu.setVisible(true);
            return;
        }

        final Menu bar = new Menu(shell, SWT.BAR);
        for (MenuModel model : menus) {
            model.createCascade(bar, actions, null);
        }
        final Menu old = shell.getMenuBar();
        shell.setMenuBar(bar);
        if (old != null && !old.isDisposed()) {
            old.dispose();
        }
        installKeys(actions, shell);
    }

    /**
     * Shows the menus as a popup; the same as install with a popup.
     */
    public void show(@NotNull ActionMap actions, @NotNull PopupMenu popup, @NotNull Shell shell) {
        install(actions, popup, shell);
    }

    /**
     * Runs the item's action for the shortcuts pressed in the shell that no menu accelerator covers:
     * an item's second and later shortcuts and those the key map gives it.
     */
    private void installKeys(@NotNull ActionMap actions, @NotNull Shell shell) {
        final Object previous = shell.getData(KEY_FILTER);
        if (previous instanceof Listener) {
            shell.getDisplay().removeFilter(SWT.KeyDown, (Listener) previous);
        }
        final List<MenuModel.Item> items = new ArrayList<>();
        for (MenuModel model : menus) {
            collectItems(model, items);
        }
        final Display display = shell.getDisplay();
        final Listener filter = event -> handleKey(event, items, actions, shell);
        display.addFilter(SWT.KeyDown, filter);
        shell.setData(KEY_FILTER, filter);
        shell.addListener(SWT.Dispose, event -> display.removeFilter(SWT.KeyDown, filter));
    }

    private static void collectItems(@NotNull MenuModel model, @NotNull List<MenuModel.Item> items) {
        for (Object entry : model.getEntries()) {
            if (entry instanceof MenuModel.Item) {
                items.add((MenuModel.Item) entry);
            } else if (entry instanceof MenuModel) {
                collectItems((MenuModel) entry, items);
            }
        }
    }

    private static void handleKey(@NotNull Event event, @NotNull List<MenuModel.Item> items, @NotNull ActionMap actions,
                                  @NotNull Shell shell) {
        if (!event.doit || !(event.widget instanceof Control) || shell.isDisposed()
            || ((Control) event.widget).getShell() != shell) {
            return;
        }
        for (MenuModel.Item item : items) {
            final List<Shortcut> shortcuts = item.resolveShortcuts();
            // The item's first shortcut is its menu accelerator, which the menu handles.
            final Shortcut accelerator = shortcuts.isEmpty() ? null : shortcuts.get(0);
            for (Shortcut shortcut : shortcuts) {
                if (!shortcut.equals(accelerator) && shortcut.matches(event)) {
                    final Action action = actions.get(item.getId());
                    if (action != null) {
                        event.doit = false;
                        action.updateEnabledState();
                        action.invoke();
                        return;
                    }
                }
            }
        }
    }
}
