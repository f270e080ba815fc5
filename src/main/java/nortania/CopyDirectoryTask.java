/*
 * Runs when the path prompt for a directory or multi-entry copy is confirmed. It reads the chosen
 * target, narrows the selection through the source directory's filter, and queues a job that
 * copies everything with CopyAll. The job's callback finishes the progress only when the copy
 * reports success, and it releases the file operations in every case.
 */
package nortania;

import java.nio.file.Path;
import java.util.Set;

class CopyDirectoryTask extends PromptAction {
    final PathPromptDialog dialog;
    final Directory sourceDirectory;
    final Set<EntryInfo> items;
    final FileErrorHandler handler;
    final Progress progress;
    final CopyAction action;

    CopyDirectoryTask(CopyAction action, PathPromptDialog dialog, Directory sourceDirectory, Set<EntryInfo> items, FileErrorHandler handler, Progress progress) {
        this.action = action;
        this.dialog = dialog;
        this.sourceDirectory = sourceDirectory;
        this.items = items;
        this.handler = handler;
        this.progress = progress;
    }

    @Override
    protected void execute() {
        Path target = dialog.getResultPath();
        // Computed once, before the job is queued; the job copies this filtered set, not the raw
        // items.
        Set effectiveSelection = sourceDirectory.filter(items);
        action.host.submit("Copy", (options, cancellation) -> {
            CopyContext copyContext = new CopyContext(target, action.fileSystem, options, cancellation, handler);
            // The name argument is non-null only when the target does not exist yet, and it is
            // then the first item's file name.
            boolean ok = CopyAll.copyAll(effectiveSelection, CopyAction.nameForMissingTarget(effectiveSelection, target), copyContext, cancellation, handler);
            return ignored -> {
                if (ok) {
                    progress.finish();
                }

                action.fileSystem.release();
            };
        });
    }
}
