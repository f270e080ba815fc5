package nortania;

import java.nio.file.Path;

/**
 * OK action of the name prompt. The chosen path is read when OK is pressed, not when this task is
 * built.
 */
class CopyFileTask extends PromptAction {
    final NamePromptDialog dialog;
    final Path targetPath;
    final FileRoot location;
    final EntryInfo selectedItem;
    final Progress taskQueue;
    final FileErrorHandler handler;
    final CopyAction action;

    CopyFileTask(CopyAction action, NamePromptDialog dialog, Path targetPath, FileRoot location, EntryInfo selectedItem, Progress taskQueue, FileErrorHandler handler) {
        this.action = action;
        this.dialog = dialog;
        this.targetPath = targetPath;
        this.location = location;
        this.selectedItem = selectedItem;
        this.taskQueue = taskQueue;
        this.handler = handler;
    }

    @Override
    protected void execute() {
        Path target = dialog.getResultPath();

        // The source is opened here, before submitting; CopyRunnable closes it in its finally
        // block.
        ContentSource copier = location.openSource(selectedItem, action.fileSystem);
        action.host.submit("Copy", new CopyRunnable(targetPath, copier, target, taskQueue, action.fileSystem, handler));
    }
}
