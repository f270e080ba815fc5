package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The file manager's navigation settings: favorites, remembered sortings and external tools.
 */
public final class NavigationSettings {
    private final Favorites favorites;
    private final SortingSettings sortingSettings;
    private final ToolSettings toolSettings;

    public NavigationSettings(@NotNull PreferencesNode settings) {
        favorites = new Favorites(settings.getChild("favorites"));
        sortingSettings = new SortingSettings(settings.getChild("sorting"));
        sortingSettings.initDownloadsSorting();
        // Nothing is stored under "tools" before the first start, which gets the platform's default tools.
        final boolean firstStart = !settings.getChild("tools").contains("7zipExecutable");
        toolSettings = new ToolSettings(settings.getChild("tools"));
        if (firstStart) {
            toolSettings.buildToolMap();
        }
    }

    @NotNull
    public Favorites getFavorites() {
        return favorites;
    }

    @NotNull
    public SortingSettings getSortingSettings() {
        return sortingSettings;
    }

    @NotNull
    public ToolSettings getToolSettings() {
        return toolSettings;
    }
}
