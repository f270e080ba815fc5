/*
 * Joins the copy error callbacks, the I/O error policy and progress reporting, and adds a per-file
 * copy-failure hook.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface CopyListener extends CopyErrorHandler, IoErrorPolicy, ProgressListener {
	boolean onCopyFailure(@NotNull Path source, @NotNull Path target, @NotNull IOException e);
}
