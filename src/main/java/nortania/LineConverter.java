package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns each line LineReader reads into the value it keeps; a null result drops the line.
 */
public interface LineConverter {
    @Nullable
    Object convert(@NotNull Object line);
}
