package nortania;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers for lists.
 */
public final class CollectionUtils {
    /** Replaces the target's elements with the source's. */
    public static <T> void setAll(@NotNull List<T> target, @NotNull Collection<? extends T> source) {
        if (target == source) {
            return;
        }
        target.clear();
        target.addAll(source);
    }
}
