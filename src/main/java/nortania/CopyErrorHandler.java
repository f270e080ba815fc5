/*
 * Callbacks a copy or unpack consults when a target already exists or an I/O step fails; each
 * answers whether to go on, or with an ErrorChoice.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CopyErrorHandler {
	/**
	 * GzFileSystem.unpack returns false at once when this refuses an existing target.
	 */
	boolean acceptFile(Path path);

	/**
	 * A false answer also ends GzFileSystem.unpack with false.
	 */
	boolean continueAfterError(Path path, IOException e);

	@NotNull ErrorChoice resolveTarget(@Nullable Path sourcePath, @NotNull Path target);

	@NotNull ErrorChoice handleFailure(@NotNull Path source, @NotNull IOException e);

	boolean skipOnError(@NotNull Path path, @NotNull IOException e);

	boolean ignoreCopyError(@Nullable Path source, @NotNull Path path, @NotNull IOException e);

}
