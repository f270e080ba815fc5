package nortania;

import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for collections.
 */
public final class CollectionHelper {
    /** The first element in iteration order, or null for an empty collection. */
    @Nullable
    public static <T> T first(@NotNull Collection<T> collection) {
        final Iterator<T> iterator = collection.iterator();
        return iterator.hasNext() ? iterator.next() : null;
    }
}
