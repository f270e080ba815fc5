/*
 * Decides how to go on after a read or write failure on a target, optionally offering a skip.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface IoErrorPolicy {
	ErrorChoice resolveFailure(@NotNull Path target, boolean forWrite, boolean includeSkip, @NotNull IOException exception);
}
