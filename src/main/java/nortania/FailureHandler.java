package nortania;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Asked when reading a file fails. True continues with the next file, false stops.
 */
public interface FailureHandler {
    boolean onReadFailed(@NotNull Path file, @NotNull Exception e);
}
