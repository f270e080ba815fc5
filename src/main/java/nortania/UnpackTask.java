/*
 * Runs when the unpack prompt is confirmed and queues a job that extracts the selected archive
 * items to the chosen path through the archive's unpack. A true result returns a callback that
 * finishes the progress and releases the file operations. A false result or an IOException returns
 * a callback that only releases them.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Set;

class UnpackTask extends PromptAction {
    final PathPromptDialog dialog;
    final AbstractArchiveFileSystem archive;
    final Set<EntryInfo> items;
    final FileErrorHandler handler;
    final Progress progress;
    final CopyAction action;

    UnpackTask(CopyAction action, PathPromptDialog dialog, AbstractArchiveFileSystem archive, Set<EntryInfo> items, FileErrorHandler handler, Progress progress) {
        this.action = action;
        this.dialog = dialog;
        this.archive = archive;
        this.items = items;
        this.handler = handler;
        this.progress = progress;
    }

    @Override
    protected void execute() {
        Path target = dialog.getResultPath();

        action.host.submit("Unpack", (options, cancellation) -> {
            try {
                // The handler passed here answers the overwrite and error prompts during
                // extraction.
                if (archive.unpack(items, target, action.fileSystem, options, cancellation, handler)) {
                    return ignored -> {
                        progress.finish();
                        action.fileSystem.release();
                    };
                }
            } catch (IOException e) {
                // An IOException is logged with its cause and shown to the user from inside the
                // job; the progress is not finished.
                CopyAction.LOG.error("Unpack failed: " + archive.getName(), e);
                ApplicationImages.showMessage("Unpack", "Failed to unpack.", "Details: " + e.getMessage(), false, action.host.getDialogOptions());
            }

            return ignored -> {
                action.fileSystem.release();
            };
        });
    }
}
