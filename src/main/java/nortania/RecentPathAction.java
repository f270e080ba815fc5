/*
 * Builds a popup menu on each run that lists the recent folders from the settings and then, after
 * a separator, the favorites. Any path that is not a directory at that moment is left out.
 * Choosing an item navigates the active panel there and focuses its table. execute gathers the two
 * lists, addPaths fills the menu, and showAtPanel places the menu, shows it and arranges for it to
 * be disposed once it closes.
 */
package nortania;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Shows the recently visited folders (then the favorites) in a popup and opens the chosen one in
 * the active panel.
 */
public final class RecentPathAction extends BaseAction {
    private final Favorites favorites;
    private final AppSettings settings;
    private final TaskQueue host;

    public RecentPathAction(@NotNull ActionContext context, @NotNull Favorites favorites, @NotNull AppSettings settings, @NotNull TaskQueue host) {
        super(context);
        this.favorites = favorites;
        this.settings = settings;
        this.host = host;
        init();
    }

    @Override
    protected void execute(@NotNull ActionContext context) {
        final Shell shell = host.getShell();
        // Without a shell there is nothing to parent the popup to, so the action does nothing.
        if (shell == null) {
            return;
        }
        final Menu menu = new Menu(shell, SWT.POP_UP);
        addPaths(menu, settings.getRecentPaths().getPaths(), context);
        final List<Path> favoritePaths = favorites.getPaths();
        // The separator depends only on the favorites list being non-empty; the directory check on
        // each favorite happens later, inside addPaths.
        if (!favoritePaths.isEmpty()) {
            new MenuItem(menu, SWT.SEPARATOR);
            addPaths(menu, favoritePaths, context);
        }
        // When nothing was added, a disabled placeholder keeps the popup from opening empty.
        if (menu.getItemCount() == 0) {
            final MenuItem empty = new MenuItem(menu, SWT.PUSH);
            empty.setText("(no recent folders)");
            empty.setEnabled(false);
        }
        showAtPanel(menu, context.getActivePanel());
    }

    /**
     * Adds one item per existing folder that opens it in the active panel.
     */
    static void addPaths(@NotNull Menu menu, @NotNull List<Path> paths, @NotNull ActionContext context) {
        for (Path path : paths) {
            // Paths that no longer exist or are files are skipped when the menu is built; the
            // check is not repeated when an item is chosen.
            if (!Files.isDirectory(path)) {
                continue;
            }
            final MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText(path.toString());
            // The active panel is looked up when the item is clicked, not when the menu is built,
            // so the folder opens in whichever panel is active at that time.
            item.addListener(SWT.Selection, e -> {
                context.getActivePanel().navigateTo(path);
                context.getActivePanel().getTable().setFocus();
            });
        }
    }

    /**
     * Opens the popup at the top left of the panel's table and disposes it once closed.
     */
    static void showAtPanel(@NotNull Menu menu, @NotNull FilePanel panel) {
        // Disposal is deferred to a later turn of the event loop, so the menu still exists while
        // the event that closed it, such as an item's selection, is handled.
        menu.addListener(SWT.Hide, e -> menu.getDisplay().asyncExec(menu::dispose));
        final org.eclipse.swt.graphics.Rectangle bounds = panel.getTable().getBounds();
        // The table's bounds are in its parent's coordinates; toDisplay on the panel's control
        // turns them into screen coordinates for the popup's top left corner.
        menu.setLocation(panel.getControl().toDisplay(bounds.x, bounds.y));
        menu.setVisible(true);
    }
}
