/*
 * Runs when the unpack dialog is confirmed: it reads the chosen path at that moment, builds an
 * error reporter, and queues a task that calls unpackArchive with the queue's progress and
 * cancellation objects and returns its result.
 */
package nortania;

import java.nio.file.Path;

class UnpackRunnable extends AbstractAction {
  final UnpackAction owner;
  final PathPromptDialog dialog;
  final Path archivePath;
  final Progress finisher;

  UnpackRunnable(UnpackAction owner, PathPromptDialog dialog, Path archivePath, Progress finisher) {
    this.owner = owner;
    this.dialog = dialog;
    this.archivePath = archivePath;
    this.finisher = finisher;
  }

  @Override
  protected void run() {
      Path selectedPath = dialog.getSelectedPath();
      UnpackErrorReporter errorReporter = new UnpackErrorReporter("Unpack", owner.settings, owner.queue.getDialogOptions());
      owner.queue.submit("Unpack", (progress, cancellation) -> {
        return owner.unpackArchive(archivePath, selectedPath, errorReporter, finisher, progress, cancellation);
      });
  }
}
