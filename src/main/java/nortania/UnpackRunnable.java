package nortania;

import java.nio.file.Path;

/**
 * Confirm handler of the target dialog. It reads the chosen path only at confirm time and queues
 * the unpack as a background task.
 */
class UnpackRunnable extends AbstractAction {
  final UnpackAction owner;
  final PathPromptDialog task;
  final Path archivePath;
  final Progress finisher;

  UnpackRunnable(UnpackAction owner, PathPromptDialog task, Path archivePath, Progress finisher) {
    this.owner = owner;
    this.task = task;
    this.archivePath = archivePath;
    this.finisher = finisher;
  }

  @Override
  protected void run() {
      Path selectedPath = task.getSelectedPath();
      UnpackErrorReporter errorReporter = new UnpackErrorReporter("Unpack", owner.progressSink, owner.queue.getDialogOptions());
      owner.queue.submit("Unpack", (progress, cancellation) -> {
        return owner.unpackArchive(archivePath, selectedPath, errorReporter, finisher, progress, cancellation);
      });
  }
}
