package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Opens another file manager window.
 */
public final class NewWindowAction extends UiAction {
    private final AppContext context;

    public NewWindowAction(@NotNull AppContext context) {
        this.context = context;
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
