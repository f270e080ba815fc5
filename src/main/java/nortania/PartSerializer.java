package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Converts between the nodes of a {@link PreferencesList} and objects.
 */
public interface PartSerializer<T> {
    /** Returns null for a node that cannot be read; it is skipped. */
    @Nullable
    T fromPart(@NotNull PreferencesNode part);

    void toPart(@NotNull T value, @NotNull PreferencesNode part);
}
