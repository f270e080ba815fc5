/*
 * Opens a new file manager window through the first visible existing window. The action is
 * disabled while no window exists and does nothing when none is visible.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Opens another file manager window.
 */
public final class NewWindowAction extends UiAction {
    public NewWindowAction(@NotNull AppContext context) {
    }

    @Override
    protected boolean isEnabled() {
        return !FileManagerWindow.getWindows().isEmpty();
    }

    @Override
    protected void execute() {
        for (FileManagerWindow window : FileManagerWindow.getWindows()) {
            if (window.getShell().isVisible()) {
                window.openNewWindow();
                return;
            }
        }
    }
}
