package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Sets up the updater's log at start; {@link Log} is its read side.
 */
public final class UpdaterLog {
    public static void init(@NotNull AppInfo appInfo, @NotNull NamedLogger logger, @NotNull String updaterName) {
        Log.init(appInfo, logger);
    }
}
