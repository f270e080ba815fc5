/*
 * Keeps favorite folders as the "paths" list of a preferences node, one part per folder with the
 * folder's text under the key "path". Reads run inside settings.read and changes inside
 * settings.write.
 */
package nortania;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The user's favorite folders, in the order the user added them.
 */
public final class Favorites {
    private final PreferencesNode settings;

    public Favorites(@NotNull PreferencesNode settings) {
        this.settings = settings;
    }

    @NotNull
    public List<Path> getPaths() {
        // Rebuilt from the preferences on each call, so the result reflects the stored state at
        // the time of the call.
        return settings.read(() -> {
            final List<Path> paths = new ArrayList<>();
            settings.getList("paths").forEachPart(part -> {
                final String value = part.getString("path", null);
                if (value != null) {
                    try {
                        // A part without a value, or with text that is not a valid path here, is
                        // dropped rather than failing the whole list.
                        paths.add(Paths.get(value));
                    } catch (InvalidPathException ignored) {
                    }
                }
            });
            return paths;
        });
    }

    public boolean contains(@NotNull Path path) {
        // Compares Path objects, so it matches only a path equal to a stored one; for example
        // /a/./b does not match /a/b.
        return getPaths().contains(path);
    }

    /** Adds the folder at the end; a folder already present is not added twice. */
    public void add(@NotNull Path path) {
        settings.write(() -> {
            final PreferencesList list = settings.getList("paths");
            if (list.find("path", path.toString()) == null) {
                list.add().setString("path", path.toString());
            }
            return null;
        });
    }

    public void remove(@NotNull Path path) {
        settings.write(() -> {
            final PreferencesList list = settings.getList("paths");
            // Finds the part by the path's string form, the same form add stores; a folder that is
            // not present changes nothing.
            final PreferencesNode part = list.find("path", path.toString());
            if (part != null) {
                list.remove(part);
            }
            return null;
        });
    }
}
