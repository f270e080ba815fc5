/*
 * Adds up file sizes below a set of selected paths in a background task and then shows the total
 * in a message. execute hands TaskQueue a task that walks each path with Files.walkFileTree,
 * filling one shared array of four counters, and returns a follow-up step that builds the message
 * from those counters. describe and formatSize turn the counters into the message's two lines.
 */
package nortania;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.NumberFormat;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Adds up the sizes of the files below the selected entries in the background and shows the
 * total with the number of files and directories.
 */
public final class DirSizeAction extends SelectionAction {
    private final TaskQueue host;

    public DirSizeAction(ActionContext context, TaskQueue host) {
        super(context);
        this.host = host;
        init();
    }

    @Override
    protected void execute(@NotNull ActionContext context, @NotNull Directory directory, @NotNull Set<Path> paths) {
        final String title = "Directory Size";
        // The outer lambda does the walk and returns a second lambda that receives whether the
        // task was cancelled; only that second lambda shows the result, and only when it was not
        // cancelled.
        host.submit(title, (options, cancellation) -> {
            cancellation.setCancellable(true);
            // bytes, files, directories, unreadable entries
            final long[] totals = new long[4];
            for (Path path : paths) {
                try {
                    // walkFileTree does not follow symbolic links here, and a selected plain file
                    // goes straight to visitFile, so it counts as one file and no directory.
                    // Cancellation is checked on entering each directory and after each file;
                    // TERMINATE ends only this path's walk, and the next path stops at its first
                    // check.
                    Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
                        @Override
                        public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
                            if (cancellation.isCancelled()) {
                                return FileVisitResult.TERMINATE;
                            }
                            // The walked root counts too: selecting one empty folder gives 0 files
                            // and 1 directory.
                            totals[2]++;
                            options.setText(dir.toString());
                            return FileVisitResult.CONTINUE;
                        }

                        @Override
                        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                            totals[0] += attrs.size();
                            totals[1]++;
                            return cancellation.isCancelled() ? FileVisitResult.TERMINATE : FileVisitResult.CONTINUE;
                        }

                        @Override
                        public FileVisitResult visitFileFailed(Path file, IOException e) {
                            totals[3]++;
                            return FileVisitResult.CONTINUE;
                        }
                    });
                } catch (IOException e) {
                    // An error that ends a path's walk early counts as one unreadable entry, and
                    // the loop goes on with the next path.
                    totals[3]++;
                }
            }
            return cancelled -> {
                if (cancelled) {
                    return;
                }
                final String name = paths.size() == 1 ? "'" + paths.iterator().next().getFileName() + "'" : paths.size() + " items";
                ApplicationImages.showMessage(title, name + ": " + formatSize(totals[0]), describe(totals), false, host.getDialogOptions());
            };
        });
    }

    static String describe(long[] totals) {
        final NumberFormat format = NumberFormat.getIntegerInstance();
        final StringBuilder builder = new StringBuilder();
        // With totals {2048, 3, 1, 0} and an English locale this gives "2,048 bytes in 3 files and
        // 1 directories"; the unreadable line is added only when the fourth count is above zero.
        builder.append(format.format(totals[0])).append(" bytes in ").append(format.format(totals[1])).append(" files and ")
                .append(format.format(totals[2])).append(" directories");
        if (totals[3] > 0) {
            builder.append("\n").append(format.format(totals[3])).append(" entries could not be read");
        }
        return builder.toString();
    }

    /**
     * For example 1536 gives "1.5 KB".
     */
    static String formatSize(long bytes) {
        final String[] units = {"bytes", "KB", "MB", "GB", "TB", "PB"};
        double value = bytes;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit is PB: 1048576 gives "1.0 MB",
        // while 1023 stays "1023 bytes" with no decimal. The decimal separator follows the default
        // locale.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? bytes + " bytes" : String.format("%.1f %s", value, units[unit]);
    }
}
