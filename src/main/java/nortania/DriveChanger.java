/*
 * Builds a popup menu of navigation targets for one panel: the home folder, a separator, then each
 * root the window reports, labelled with its file-system name and free space when known. Choosing
 * an item sends the panel to that path and focuses its table.
 */
package nortania;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Lets the user pick another root for one panel from a popup of the mounted file systems (with
 * their free space) and the home folder.
 */
public final class DriveChanger {
    private final FileManagerWindow window;
    private final FilePanel panel;

    public DriveChanger(@NotNull FileManagerWindow window, @NotNull FilePanel panel) {
        this.window = window;
        this.panel = panel;
    }

    public void changeDrive() {
        final Shell shell = window.getShell();
        final Menu menu = new Menu(shell, SWT.POP_UP);
        addItem(menu, "Home (" + Environment.USER_HOME + ")", Paths.get(Environment.USER_HOME));
        new MenuItem(menu, SWT.SEPARATOR);
        // refreshRoots yields plain objects, each cast to FileStoreInfo; an item reads like "/data
        // [ext4] (42% free)", without the name part when it is null and without the percentage
        // when it is negative.
        for (Object each : window.refreshRoots()) {
            final FileStoreInfo info = (FileStoreInfo) each;
            String text = info.getPath().toString();
            if (info.getFileSystemName() != null) {
                text += " [" + info.getFileSystemName() + "]";
            }
            if (info.getFreePercent() >= 0) {
                text += " (" + info.getFreePercent() + "% free)";
            }
            addItem(menu, text, info.getPath());
        }
        // Disposal is queued with asyncExec instead of done in the Hide listener, so the chosen
        // item's Selection event, which can arrive after Hide, still finds the menu alive.
        menu.addListener(SWT.Hide, e -> shell.getDisplay().asyncExec(menu::dispose));
        final org.eclipse.swt.graphics.Rectangle bounds = panel.getTable().getBounds();
        // The table's bounds are relative to the panel control, so toDisplay places the popup at
        // the table's top-left corner on screen.
        menu.setLocation(panel.getControl().toDisplay(bounds.x, bounds.y));
        menu.setVisible(true);
    }

    private void addItem(Menu menu, String text, Path path) {
        final MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, e -> {
            panel.navigateTo(path);
            panel.getTable().setFocus();
        });
    }
}
