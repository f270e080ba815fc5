/*
 * A background job that copies one file's content to a target path. It works out the final
 * location, which lies inside the target when the target is a directory. It asks before replacing
 * an existing file and deletes that file first, then streams the content through the
 * ContentSource. The source is closed on every path out. A null result ends the job with no
 * callback; otherwise the returned callback finishes the progress and releases the file
 * operations.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CopyRunnable implements TaskRunnable {
    private final Path source;
    private final ContentSource copier;
    private final Path target;
    private final Progress progress;
    private final FileOperations fileSystem;
    private final FileErrorHandler handler;

    public CopyRunnable(Path source, ContentSource copier, Path target, Progress progress, FileOperations fileSystem, FileErrorHandler handler) {
        this.source = source;
        this.copier = copier;
        this.target = target;
        this.progress = progress;
        this.fileSystem = fileSystem;
        this.handler = handler;
    }

    @Override
    @Nullable
    public TaskResult run(@NotNull PackOptions options, @NotNull Cancellation cancellation) {
        if (options == null) {
            throwNullArgument(0);
        }

        if (cancellation == null) {
            throwNullArgument(1);
        }

        // Marked cancellable before any work; the same cancellation object is passed to readInto.
        cancellation.setCancellable(true);

        try {
            Path targetLocation = target;
            // NOFOLLOW_LINKS means a link to a directory is not treated as a directory here.
            // Example: the directory /out and the source a/b.txt give /out/b.txt.
            if (Files.isDirectory(targetLocation, LinkOption.NOFOLLOW_LINKS)) {
                CopyAction.LOG.debug("target path is directory " + targetLocation);
                targetLocation = targetLocation.resolve(source.getFileName());
            } else if (targetLocation.getParent() == null) {
                CopyAction.LOG.error("Could not copy to non-existing root " + targetLocation);
                return null;
            }

            // The existing file is deleted only after the user confirms; declining ends the job
            // with null, so the progress is not finished.
            if (Files.exists(targetLocation, LinkOption.NOFOLLOW_LINKS)) {
                CopyAction.LOG.debug("File exists " + targetLocation);
                if (!handler.confirmOverwrite(source, targetLocation)) {
                    return null;
                }

                // A failed delete is shown to the user, and the job stops before anything is
                // copied.
                try {
                    fileSystem.delete(targetLocation);
                } catch (IOException e) {
                    CopyAction.LOG.error("Failed to delete " + targetLocation);
                    handler.showCopyError(source, targetLocation, e);
                    return null;
                }
            }

            CopyAction.LOG.debug("Copying " + source + " to " + targetLocation);
            options.setText("Copying " + copier.getName());

            // A failed copy is logged and shown but not rethrown, so control still reaches the
            // completion callback below.
            try {
                copier.readInto(targetLocation, fileSystem, options, cancellation);
            } catch (IOException e) {
                CopyAction.LOG.error("Failed to copy " + source + " to " + targetLocation);
                handler.showCopyError(source, targetLocation, e);
            }
        } finally {
            copier.close();
        }

        return ignored -> {
            progress.finish();
            fileSystem.release();
        };
    }

    /**
     * Maps the parameter position into the message text: 1 for the cancellation, and 0 for
     * anything else.
     */
    private static void throwNullArgument(int index) {
        Object[] args = new Object[1];
        switch (index) {
            case 1:
                args[0] = "1";
                break;
            default:
                args[0] = "0";
        }

        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", args));
    }
}
