package nortania;

/**
 * Switches for developer runs, read once from the system properties (see {@link Environment}).
 */
public final class PlatformFlags {
    /** -DdeveloperMode=true: dialogs stay closable, shorter timers. */
    public static final boolean developerMode = Environment.getBoolean("developerMode", false);
    /** A run from a class path (developer run): the updater passes the class path on. */
    public static final boolean includeClassPath = Environment.getBoolean("installation.includeClassPath", developerMode);
    /** Message dialogs may be resized. */
    public static final boolean resizable = Environment.getBoolean("ui.messageDialogs.resizable", false);

    /** When set, a new start does not ask a running instance to exit. */
    public static boolean isExitBlocked() {
        return Environment.getBoolean("exitBlocked", false);
    }
}
