/*
 * Warning dialog that PackErrorHandler shows when copying one file into an archive fails, offering
 * OK or Ignore.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

class CopyFailedDialog extends ChoiceTask {
	final Path path;
	final IOException exception;
	final PackErrorHandler handler;

	CopyFailedDialog(PackErrorHandler handler, Path path, IOException exception) {
		this.handler = handler;
		this.path = path;
		this.exception = exception;
	}

	@Override
	protected @NotNull Dialog createDialog() {
		String text = "Copying the file " + Texts.getPathText(path) + " failed.";
		String details = "Details: " + Texts.getErrorMessage(exception);
		// Button order matters: PackErrorHandler reads index 1, Ignore, as ignoring every later
		// error.
		return ButtonDialogFactory.create(MessageDialog.WARNING, "Pack", text, details, Arrays.asList("OK", "Ignore"), 0, handler.uiContext);
	}
}
