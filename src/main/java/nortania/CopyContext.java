/*
 * Writes copied or extracted entries below one target directory. CopyAll calls checkDirectory,
 * copyEntry and copyLink, while the EntryVisitor callbacks serve other callers; both routes funnel
 * into createDirectory and copyFile. Each entry first advances the progress, then checks
 * cancellation, then resolves its path against the normalized target and refuses a path that
 * leaves it. An existing target is removed only after CopyErrorHandler allows it, and the handler
 * turns each failure into a skip or an abort. The skipped flag records every entry not written,
 * and isComplete reports it.
 */
package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes the entries of one copy or extraction below a target directory. Entry paths are relative
 * to the target; an existing file is replaced only after the handler agrees, and every failure
 * goes to the handler, whose answer decides whether the copy goes on.
 */
public class CopyContext implements EntryVisitor {
    private final Path target;
    private final FileOperations fileOps;
    private final PackOptions progress;
    private final Cancellation cancellation;
    private final CopyErrorHandler handler;
    /**
     * total comes from setTotals; done grows by one per entry step.
     */
    private int total;
    private int done;
    /**
     * Set when any entry is not written and never reset, not even by setTotals, so it covers the
     * whole run.
     */
    private boolean skipped;

    public CopyContext(@NotNull Path target, @NotNull FileOperations fileOps, @NotNull PackOptions progress,
            @NotNull Cancellation cancellation, @NotNull CopyErrorHandler handler) {
        // Normalizing once lets checkInside and CopyAll compare paths with startsWith.
        this.target = target.toAbsolutePath().normalize();
        this.fileOps = fileOps;
        this.progress = progress;
        this.cancellation = cancellation;
        this.handler = handler;
    }

    @NotNull
    Path getTarget() {
        return target;
    }

    /**
     * True while nothing was skipped, so every entry visited so far was written.
     */
    boolean isComplete() {
        return !skipped;
    }

    void markSkipped() {
        skipped = true;
    }

    public void setTotals(int directories, int files) {
        total = directories + files;
        done = 0;
    }

    /**
     * Creates the directory unless it exists. False when the copy is to stop.
     */
    public boolean checkDirectory(@NotNull AppBundlePath path, @Nullable BasicFileAttributes attributes) {
        return createDirectory(path.asString(), attributes);
    }

    @NotNull
    public ErrorChoice copyEntry(@NotNull InputStream in, @NotNull AppBundlePath path, @Nullable Path source, long size,
            @Nullable BasicFileAttributes attributes) {
        return copyFile(in, path.asString(), source, size, attributes);
    }

    @Override
    public void countEntries(int directories, int files) {
        setTotals(directories, files);
    }

    @Override
    public boolean visitDirectory(@NotNull RelativePath path, @Nullable BasicFileAttributes attributes) {
        return createDirectory(path.asString(), attributes);
    }

    @Override
    @NotNull
    public ErrorChoice visitFile(@NotNull InputStream in, @NotNull RelativePath path, @Nullable Path source, long size,
            @Nullable BasicFileAttributes attributes) {
        return copyFile(in, path.asString(), source, size, attributes);
    }

    /**
     * Recreates a symbolic link found in a copied tree.
     */
    @NotNull
    ErrorChoice copyLink(@NotNull Path link, @NotNull AppBundlePath path) {
        final Path file = resolve(path.asString());
        // The progress advances before the cancel check, so an aborted entry still counts as a
        // step.
        step("Copying " + file.getFileName());
        if (cancellation.isCancelled()) {
            return ErrorChoice.ABORT;
        }
        // The link's own path is the source, so an existing target is handled like any existing
        // file.
        final ErrorChoice choice = clearTarget(link, file);
        if (choice != ErrorChoice.OK) {
            return choice;
        }
        try {
            Files.createSymbolicLink(file, Files.readSymbolicLink(link));
        } catch (IOException e) {
            // skip marks the entry as skipped and maps the handler's answer: true gives SKIP,
            // false gives ABORT.
            return skip(handler.ignoreCopyError(link, file, e));
        }
        return ErrorChoice.OK;
    }

    private boolean createDirectory(String relativePath, @Nullable BasicFileAttributes attributes) {
        final Path directory = resolve(relativePath);
        step("Creating directory " + relativePath);
        if (cancellation.isCancelled()) {
            return false;
        }
        try {
            checkInside(directory);
            // An existing directory is reused, so a copy into a folder merges with what is already
            // there.
            if (!Files.isDirectory(directory)) {
                fileOps.createDirectories(directory);
            }
        } catch (IOException e) {
            // The user either skips the directory (true) or stops.
            skipped = true;
            return handler.skipOnError(directory, e);
        }
        // Attributes are applied to reused directories as well.
        applyAttributes(directory, attributes);
        return true;
    }

    private ErrorChoice copyFile(InputStream in, String relativePath, @Nullable Path source, long size, @Nullable BasicFileAttributes attributes) {
        final Path file = resolve(relativePath);
        step("Copying " + relativePath);
        if (cancellation.isCancelled()) {
            return ErrorChoice.ABORT;
        }
        final ErrorChoice choice;
        try {
            checkInside(file);
            // The inside check runs before clearTarget, so nothing outside the target is deleted.
            choice = clearTarget(source, file);
        } catch (IOException e) {
            return skip(handler.ignoreCopyError(source, file, e));
        }
        if (choice != ErrorChoice.OK) {
            return choice;
        }
        try {
            final Path parent = file.getParent();
            // Missing parents are created here, so an entry whose directory was not visited first
            // is still written.
            if (parent != null && !Files.isDirectory(parent)) {
                fileOps.createDirectories(parent);
            }
            StreamCopier.copy(in, size, file, fileOps, null, cancellation);
        } catch (IOException e) {
            return skip(handler.ignoreCopyError(source, file, e));
        }
        // A cancel during the copy returns ABORT without applying attributes.
        if (cancellation.isCancelled()) {
            return ErrorChoice.ABORT;
        }
        // Times are set after the content is written, since writing would change the modification
        // time.
        applyAttributes(file, attributes);
        return ErrorChoice.OK;
    }

    /**
     * Removes an existing target once the handler allows it. OK when the target is free.
     */
    private ErrorChoice clearTarget(@Nullable Path source, Path file) {
        // With NOFOLLOW_LINKS a dangling link counts as existing, so it is replaced rather than
        // written through.
        if (!Files.exists(file, LinkOption.NOFOLLOW_LINKS)) {
            return ErrorChoice.OK;
        }
        try {
            // Deleting a file that is also the source would lose it before it is read, so this
            // case is reported instead.
            if (source != null && Files.isSameFile(source, file)) {
                return skip(handler.ignoreCopyError(source, file, new IOException("Source and target are the same file.")));
            }
        } catch (IOException e) {
            // Not comparable: treated as different files.
        }
        // Any answer other than OK is passed back unchanged and the entry counts as skipped.
        final ErrorChoice choice = handler.resolveTarget(source, file);
        if (choice != ErrorChoice.OK) {
            skipped = true;
            return choice;
        }
        // The delete repeats until it succeeds or the handler answers anything other than OK.
        while (true) {
            try {
                fileOps.delete(file);
                return ErrorChoice.OK;
            } catch (IOException e) {
                // OK means retry.
                final ErrorChoice retry = handler.handleFailure(file, e);
                if (retry != ErrorChoice.OK) {
                    skipped = true;
                    return retry;
                }
            }
        }
    }

    private ErrorChoice skip(boolean goOn) {
        skipped = true;
        return goOn ? ErrorChoice.SKIP : ErrorChoice.ABORT;
    }

    private Path resolve(String relativePath) {
        // normalize folds "..", so checkInside sees the real place: with target /t, "../x"
        // resolves to /x and is refused.
        return relativePath.isEmpty() ? target : target.resolve(relativePath).normalize();
    }

    /**
     * An entry like "../x" must not leave the target directory.
     */
    private void checkInside(Path path) throws IOException {
        // Path.startsWith compares whole names, so /t2/x does not count as inside /t.
        if (!path.startsWith(target)) {
            throw new IOException("The entry '" + path + "' lies outside of '" + target + "'.");
        }
    }

    private void step(String text) {
        progress.setText(text);
        // Without totals only the text changes; min caps done, e.g. with total 3 a fourth step
        // still shows 3 of 3.
        if (total > 0) {
            progress.setProgress(Math.min(++done, total), total);
        }
    }

    private static void applyAttributes(Path path, @Nullable BasicFileAttributes attributes) {
        if (attributes == null) {
            return;
        }
        try {
            // Permissions are set only when FilePermissions finds them and not on Windows; any
            // failure here only reaches the debug log.
            final Set<PosixFilePermission> permissions = FilePermissions.getPermissions(attributes);
            if (permissions != null && !FeatureFlags.isWindows()) {
                Files.setPosixFilePermissions(path, permissions);
            }
            Files.setLastModifiedTime(path, attributes.lastModifiedTime());
        } catch (IOException | UnsupportedOperationException e) {
            CopyAction.LOG.debug("Failed to set attributes of " + path, e);
        }
    }
}
