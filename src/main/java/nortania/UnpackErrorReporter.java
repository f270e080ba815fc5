/*
 * Shows an error dialog naming the archive file and the failure message, using the title and
 * dialog options kept by FileErrorHandler; unpackArchive uses it for unsupported archive types.
 */
package nortania;

import java.nio.file.Path;

class UnpackErrorReporter extends FileErrorHandler implements ExtractTarget {

  public UnpackErrorReporter(String title, Settings settings, DialogOptions dialogOptions) {
    super(title, settings, dialogOptions);
  }

  @Override
  public void reportFailure(Path archivePath, String message) {
    ApplicationImages.showError(title, "Unpacking file '" + getFileNameText(archivePath) + "' failed." ,message, false, dialogOptions);
  }
}
