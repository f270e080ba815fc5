package nortania;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings of one file-manager side: the folder shown last. Folders set here also count as
 * recent paths, each time as one more use.
 */
public final class DirectorySettings {
    private final PreferencesNode settings;
    private final RecentPaths recentPaths;

    public DirectorySettings(@NotNull PreferencesNode settings, @NotNull RecentPaths recentPaths) {
        this.settings = settings;
        this.recentPaths = recentPaths;
    }

    /** The folder shown last on this side, or null. */
    @Nullable
    public Path getLastPath() {
        final String value = settings.getString("path", null);
        if (value == null) {
            return null;
        }
        try {
            return Paths.get(value);
        } catch (InvalidPathException e) {
            return null;
        }
    }

    public void setLastPath(@NotNull Path path) {
        settings.setString("path", path.toString());
        recentPaths.addPath(path);
        recentPaths.countUse(path);
    }
}
