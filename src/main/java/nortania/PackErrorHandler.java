/*
 * Handles errors while packing: each copy failure asks through a dialog, and once Ignore is chosen
 * every later failure passes silently.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Path;

final class PackErrorHandler {
	final DialogOptions uiContext;
	private boolean ignoreErrors;

	public PackErrorHandler(DialogOptions options) {
		this.uiContext = options;
	}

	public boolean handleError(Path path, IOException e) {
		if (ignoreErrors) {
			return true;
		}
		CopyFailedDialog dialog = new CopyFailedDialog(this, path, e);
		int choice = dialog.getChoice();
		// -1, no button chosen, makes this return false.
		if (choice == -1) {
			return false;
		} else {
			// Choice 1 is Ignore; OK continues but keeps asking on the next error.
			this.ignoreErrors = choice == 1;
			return true;
		}
	}

	public void reportError(Path path, IOException e) {
		String text = "Failed to create archive " + Texts.getFileNameText(path) + ".";
		String details = "Details: " + Texts.getErrorMessage(e);
		ApplicationImages.showError("Pack", text, details, false, uiContext);
	}
}
