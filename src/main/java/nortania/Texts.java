package nortania;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Paths and errors as dialogs show them; see {@link OverwritePrompt}'s helpers of the same names.
 */
public final class Texts {
	@NotNull
	public static String getPathText(@NotNull Path path) {
		return OverwritePrompt.getPathText(path);
	}

	@NotNull
	public static String getFileNameText(@NotNull Path path) {
		return OverwritePrompt.getFileNameText(path);
	}

	/**
	 * The error in words, without a "Details: " prefix of its own.
	 */
	@NotNull
	public static String getErrorMessage(@NotNull IOException e) {
		if (e instanceof AccessDeniedException || e instanceof FileAlreadyExistsException) {
			return OverwritePrompt.getErrorMessage(e);
		}
		return String.valueOf(e.getLocalizedMessage());
	}
}
