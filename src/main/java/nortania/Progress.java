package nortania;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Handle on the panel an operation works on. A finished operation refreshes it, so new or
 * changed entries show; navigation moves the panel to another path or root.
 */
public interface Progress {
    /**
     * Refreshes the panel after an operation changed its files.
     */
    void finish();

    /**
     * Same as {@link #finish()}.
     */
    default void complete() {
        finish();
    }

    void navigateTo(@NotNull Path path);

    void navigateTo(@NotNull FileRoot root);
}
