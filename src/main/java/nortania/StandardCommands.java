package nortania;

import org.eclipse.swt.SWT;

/**
 * Command ids and shortcuts that every window uses the same way.
 */
public final class StandardCommands {
    /**
     * Closes the window.
     */
    public static final ToolId CLOSE = ToolId.named("close");
    /**
     * The platform's close-window key: Ctrl+W, Command+W on macOS.
     */
    public static final Shortcut CLOSE_KEY = Shortcut.of(SWT.MOD1, 'w');
}
