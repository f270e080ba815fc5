/*
 * Runs when the name prompt for a single-file copy is confirmed. It opens a content source for the
 * selected entry within its root and queues a CopyRunnable that writes the content to the chosen
 * path. sourcePath supplies the file name and the path shown in messages.
 */
package nortania;

import java.nio.file.Path;

class CopyFileTask extends PromptAction {
    final NamePromptDialog dialog;
    final Path sourcePath;
    final FileRoot location;
    final EntryInfo selectedItem;
    final Progress progress;
    final FileErrorHandler handler;
    final CopyAction action;

    CopyFileTask(CopyAction action, NamePromptDialog dialog, Path sourcePath, FileRoot location, EntryInfo selectedItem, Progress progress, FileErrorHandler handler) {
        this.action = action;
        this.dialog = dialog;
        this.sourcePath = sourcePath;
        this.location = location;
        this.selectedItem = selectedItem;
        this.progress = progress;
        this.handler = handler;
    }

    @Override
    protected void execute() {
        Path target = dialog.getResultPath();

        // Opened before queuing; CopyRunnable closes it in its finally block.
        ContentSource copier = location.openSource(selectedItem, action.fileSystem);
        action.host.submit("Copy", new CopyRunnable(sourcePath, copier, target, progress, action.fileSystem, handler));
    }
}
