/*
 * Asks the user to confirm, then deletes the chosen paths in a background job on the task queue.
 * The job runs deleteTree for each path until a run is cancelled or stopped. deleteTree removes a
 * tree depth-first and sends each failed deletion through the FileErrorHandler, so the user
 * decides for each entry. The job's callback releases the file operations afterwards.
 */
package nortania;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes the selected entries of the current directory, with their contents, after a
 * confirmation. Each failure asks whether to retry, skip or stop.
 */
public final class DeleteAction extends SelectionAction {
    private final TaskQueue host;
    private final FileOperations fileOps;
    private final Settings config;

    public DeleteAction(ActionContext context, TaskQueue host, AppContext app) {
        super(context);
        this.host = host;
        fileOps = app.getFileOperations();
        config = app.getListenerHub();
        init();
    }

    @Override
    protected void execute(@NotNull ActionContext context, @NotNull Directory directory, @NotNull Set<Path> paths) {
        final String title = "Delete";
        // One path names the item, as in "Should 'a.txt' be deleted?", while three paths give
        // "Should the 3 selected items be deleted?".
        final String text = paths.size() == 1
                ? "Should '" + OverwritePrompt.getFileNameText(paths.iterator().next()) + "' be deleted?"
                : "Should the " + paths.size() + " selected items be deleted?";
        final StringBuilder details = new StringBuilder();
        for (Path path : paths) {
            details.append(OverwritePrompt.getPathText(path)).append('\n');
        }
        // Each path goes on its own line and trim drops the last newline. Declining ends the
        // action before anything is queued.
        if (!ApplicationImages.confirm(MessageDialog.WARNING, title, text, details.toString().trim(), "Delete", true, host.getDialogOptions())) {
            return;
        }
        final FileErrorHandler handler = new FileErrorHandler(title, config, host.getDialogOptions());
        host.submit(title, (options, cancellation) -> {
            cancellation.setCancellable(true);
            for (Path path : paths) {
                // Stops at the first path that was cancelled or whose deletion the user stopped;
                // the paths after it stay untouched.
                if (cancellation.isCancelled() || !deleteTree(path, fileOps, options, cancellation, handler)) {
                    break;
                }
            }
            return cancelled -> fileOps.release();
        });
    }

    /**
     * Deletes path and, for a directory, everything below it; links are deleted, not followed.
     * False when the user stopped the deletion.
     */
    static boolean deleteTree(Path path, FileOperations fileOps, PackOptions options, Cancellation cancellation, IoErrorPolicy handler) {
        final boolean[] ok = {true};
        try {
            Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                    // walkFileTree does not follow links, so a link arrives here as a file and
                    // only the link is deleted.
                    return delete(file, false);
                }

                @Override
                public FileVisitResult visitFileFailed(Path file, IOException e) {
                    // An entry that could not be read is still deleted; whether it is a folder is
                    // checked without following links.
                    return delete(file, Files.isDirectory(file, LinkOption.NOFOLLOW_LINKS));
                }

                @Override
                public FileVisitResult postVisitDirectory(Path dir, IOException e) {
                    // Called after the folder's children were visited, so the folder's own
                    // deletion comes after its contents.
                    return delete(dir, true);
                }

                private FileVisitResult delete(Path file, boolean isDirectory) {
                    // Checked before each entry, so a cancel stops the walk and makes the result
                    // false.
                    if (cancellation.isCancelled()) {
                        ok[0] = false;
                        return FileVisitResult.TERMINATE;
                    }
                    options.setText("Deleting " + file);
                    // Loops until the delete succeeds or the user chooses skip or abort; any other
                    // choice retries.
                    while (true) {
                        try {
                            fileOps.delete(file);
                            return FileVisitResult.CONTINUE;
                        } catch (IOException e) {
                            final ErrorChoice choice = handler.resolveFailure(file, isDirectory, true, e);
                            if (choice == ErrorChoice.SKIP) {
                                return FileVisitResult.CONTINUE;
                            }
                            if (choice == ErrorChoice.ABORT) {
                                ok[0] = false;
                                return FileVisitResult.TERMINATE;
                            }
                        }
                    }
                }
            });
        } catch (IOException e) {
            // A failure of the walk itself counts as a stop, so the caller skips the remaining
            // paths.
            return false;
        }
        return ok[0];
    }
}
