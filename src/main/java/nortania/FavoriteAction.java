/*
 * Builds a popup menu anchored at the active panel. When there is a current directory, the menu
 * starts with an item that adds that folder to Favorites or removes it, followed by a separator.
 * RecentPathAction then appends the favorite paths and shows the menu at the panel.
 */
package nortania;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Shows the favorite folders in a popup, with an item that adds the active panel's folder to them
 * or removes it.
 */
public final class FavoriteAction extends BaseAction {
    private final Favorites favorites;

    public FavoriteAction(@NotNull FileManagerCallbacks callbacks, @NotNull Favorites favorites, @NotNull ActionContext context,
       @NotNull DialogOptions dialogOptions) {
        super(context);
        this.favorites = favorites;
        init();
    }

    @Override
    protected void execute(@NotNull ActionContext context) {
        final FilePanel panel = context.getActivePanel();
        final Shell shell = panel.getTable().getShell();
        final Menu menu = new Menu(shell, SWT.POP_UP);
        // Without a current directory only the favorites are listed, with no toggle item and no
        // separator.
        final Directory directory = context.getCurrentDirectory();
        if (directory != null) {
            final Path path = directory.getPath();
            // Decided when the menu is built, so the item's label and what choosing it does always
            // agree, even if the favorites change while the menu is open.
            final boolean present = favorites.contains(path);
            final MenuItem toggle = new MenuItem(menu, SWT.PUSH);
            toggle.setText((present ? "Remove from Favorites: " : "Add to Favorites: ") + path);
            toggle.addListener(SWT.Selection, e -> {
                if (present) {
                    favorites.remove(path);
                } else {
                    favorites.add(path);
                }
            });
            new MenuItem(menu, SWT.SEPARATOR);
        }
        RecentPathAction.addPaths(menu, favorites.getPaths(), context);
        RecentPathAction.showAtPanel(menu, panel);
    }
}
