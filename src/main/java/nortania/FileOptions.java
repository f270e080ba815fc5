package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The file manager's view options (brackets around folder names, separate extension, compact
 * sizes, hidden files), stored in the settings.
 */
public final class FileOptions {
    private final ViewSettings viewSettings;

    public FileOptions(@NotNull PreferencesNode settings) {
        viewSettings = new ViewSettings(settings);
    }

    @NotNull
    public ViewSettings getViewSettings() {
        return viewSettings;
    }
}
