package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The read side of the user's preferences ({@link Preferences}).
 */
public interface UserPreferences {
    @NotNull
    String getThemeMode();

    boolean isCustomTheme();

    @NotNull
    NetworkSettings getNetworkSettings();

    @NotNull
    SyncSetup getSyncSetup();
}
