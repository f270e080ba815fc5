package nortania;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.Nullable;

/**
 * Where a dialog belongs: the window it is modal to and centered on. Without a parent shell the
 * dialog is a top-level window of its own, centered on the primary monitor.
 */
public final class DialogOptions {
    private final Shell parentShell;

    public DialogOptions(@Nullable Shell parentShell) {
        this.parentShell = parentShell;
    }

    /**
     * The parent window, or null when it is missing or already disposed.
     */
    @Nullable
    public Shell getShell() {
        return parentShell == null || parentShell.isDisposed() ? null : parentShell;
    }
}
