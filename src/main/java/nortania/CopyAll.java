/*
 * Copies a set of local files and directory trees into a CopyContext in two walks. A counting walk
 * over every source gives the context its progress totals. A second walk per source then hands
 * each directory, file and symbolic link to the context, under an entry path made from a base name
 * and the path inside the source. The context decides what is written. Read failures and copies of
 * a folder into itself go to the FailureHandler, whose answer decides whether the copy goes on,
 * and a false result from one source stops the remaining ones.
 */
package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFileAttributes;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Copies local files and directory trees into a CopyContext.
 */
public class CopyAll extends StreamCopier {
    /**
     * Copies each source, with its subtree, below the context's target. With newName set (the
     * target does not exist yet) a single source becomes the target itself, like "cp -r a b".
     * Returns false when the copy stopped early.
     */
    public static boolean copyAll(@NotNull Set<Path> sources, @Nullable AppBundlePath newName, @NotNull CopyContext context,
            @NotNull Cancellation cancellation, @NotNull FailureHandler handler) {
        cancellation.setCancellable(true);
        // counts[0] collects directories and counts[1] files over all sources, e.g. one source
        // folder holding two files gives {1, 2} and a progress total of 3.
        final int[] counts = new int[2];
        for (Path source : sources) {
            count(source, counts);
        }
        context.setTotals(counts[0], counts[1]);
        for (Path source : sources) {
            // With newName and a single source the empty base puts the source's content straight
            // into the target, so "a" copied to a new "b" gives b/x rather than b/a/x; otherwise
            // each source keeps its own name below the target.
            final String base = newName != null && sources.size() == 1 ? "" : source.getFileName().toString();
            // A false result ends the whole copy; later sources are not copied.
            if (!copyTree(source, base, context, cancellation, handler)) {
                return false;
            }
        }
        return !cancellation.isCancelled();
    }

    private static boolean copyTree(Path source, String base, CopyContext context, Cancellation cancellation, FailureHandler handler) {
        // The context's target is absolute and normalized, so comparing it with the normalized
        // source catches a copy into the folder itself or any subfolder of it.
        if (Files.isDirectory(source, LinkOption.NOFOLLOW_LINKS) && context.getTarget().startsWith(source.toAbsolutePath().normalize())) {
            context.markSkipped();
            // The handler's answer is the result: true moves on to the next source, false stops
            // the copy.
            return handler.onReadFailed(source, new IOException("A directory cannot be copied into itself."));
        }
        // A one-element array lets the anonymous visitor record the outcome, since captured locals
        // must be effectively final.
        final boolean[] ok = {true};
        try {
            // Without FOLLOW_LINKS the walk does not enter linked directories; a link arrives at
            // visitFile with attrs.isSymbolicLink() true.
            Files.walkFileTree(source, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
                    if (cancellation.isCancelled() || !context.checkDirectory(relative(source, base, dir), readAttributes(dir, attrs))) {
                        ok[0] = false;
                        return FileVisitResult.TERMINATE;
                    }
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                    final AppBundlePath path = relative(source, base, file);
                    final ErrorChoice choice;
                    if (attrs.isSymbolicLink()) {
                        // Links are recreated, so the target gets a link, not a copy of what it
                        // points to.
                        choice = context.copyLink(file, path);
                    } else {
                        try (InputStream in = Files.newInputStream(file)) {
                            choice = context.copyEntry(in, path, file, attrs.size(), readAttributes(file, attrs));
                        } catch (IOException e) {
                            return visitFileFailed(file, e);
                        }
                    }
                    // SKIP and OK both continue with the next entry; only ABORT ends the walk.
                    if (choice == ErrorChoice.ABORT) {
                        ok[0] = false;
                        return FileVisitResult.TERMINATE;
                    }
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFileFailed(Path file, IOException e) {
                    // The entry is marked as not written before the handler is asked, so
                    // isComplete turns false whatever it answers.
                    context.markSkipped();
                    if (handler.onReadFailed(file, e)) {
                        return FileVisitResult.CONTINUE;
                    }
                    ok[0] = false;
                    return FileVisitResult.TERMINATE;
                }
            });
        } catch (IOException e) {
            context.markSkipped();
            return handler.onReadFailed(source, e);
        }
        return ok[0];
    }

    private static void count(Path source, int[] counts) {
        try {
            Files.walkFileTree(source, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
                    // The source root counts as a directory too; failed entries are not counted,
                    // and CopyContext caps the progress when more steps than counted occur.
                    counts[0]++;
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                    counts[1]++;
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFileFailed(Path file, IOException exc) {
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            // Counting only drives the progress; the copy reports the failure.
        }
    }

    /**
     * The entry path of file below the target: base followed by its path inside source.
     */
    private static AppBundlePath relative(Path source, String base, Path file) {
        // Example: source /home/u/docs, base "docs", file /home/u/docs/a/b.txt relativizes to
        // "a/b.txt" and gives "docs/a/b.txt".
        final StringBuilder builder = new StringBuilder(base);
        for (Path name : source.relativize(file)) {
            final String text = name.toString();
            // Relativizing the source against itself yields an empty path whose single name is
            // empty; skipping it maps the source root to base alone.
            if (text.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('/');
            }
            builder.append(text);
        }
        // The root of a source copied with an empty base becomes AppBundlePath.ROOT.
        return builder.length() == 0 ? AppBundlePath.ROOT : AppBundlePath.of(builder.toString());
    }

    /**
     * POSIX attributes where the platform has them, so the permissions are copied too.
     */
    private static BasicFileAttributes readAttributes(Path path, BasicFileAttributes attrs) {
        if (FeatureFlags.isWindows()) {
            return attrs;
        }
        try {
            // NOFOLLOW_LINKS reads the attributes of a link itself, not of what it points to; on
            // failure the basic attributes still carry the modification time.
            return Files.readAttributes(path, PosixFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
        } catch (IOException | UnsupportedOperationException e) {
            return attrs;
        }
    }
}
