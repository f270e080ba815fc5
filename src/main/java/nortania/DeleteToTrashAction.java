/*
 * Moves the chosen paths to a trash in a background job. It stops at the first failure or on
 * cancel and reports that failure in a dialog from the job's callback. moveToTrash uses JNA's
 * platform trash when there is one; otherwise moveToHomeTrash writes a .trashinfo record first and
 * then moves the entry into the trash's files folder. encode formats the original path for that
 * record.
 */
package nortania;

import java.io.IOException;
import java.io.Writer;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Set;

import com.sun.jna.platform.FileUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Moves the selected entries of the current directory to the trash: the recycle bin on Windows,
 * the user's trash on macOS, and the home trash of the freedesktop.org specification elsewhere.
 */
public final class DeleteToTrashAction extends SelectionAction {
    private final TaskQueue host;
    private final FileOperations fileOps;

    public DeleteToTrashAction(ActionContext context, TaskQueue host, ColorScheme colors, FileOperations fileOps) {
        super(context);
        this.host = host;
        this.fileOps = fileOps;
        init();
    }

    @Override
    protected void execute(@NotNull ActionContext context, @NotNull Directory directory, @NotNull Set<Path> paths) {
        final String title = "Delete to Trash";
        host.submit(title, (options, cancellation) -> {
            cancellation.setCancellable(true);
            // The first failure ends the loop and is kept with its path, so only one error is
            // reported.
            IOException failure = null;
            Path failed = null;
            for (Path path : paths) {
                if (cancellation.isCancelled()) {
                    break;
                }
                options.setText("Moving " + path.getFileName() + " to the trash");
                try {
                    moveToTrash(path);
                    fileOps.touched(path);
                } catch (IOException e) {
                    failure = e;
                    failed = path;
                    break;
                }
            }
            // Copied into final locals so the callback lambda can capture them.
            final IOException error = failure;
            final Path errorPath = failed;
            // The callback releases the file operations in every case and shows the error dialog
            // only when a move failed.
            return cancelled -> {
                fileOps.release();
                if (error != null) {
                    ApplicationImages.showError(title, "Moving '" + OverwritePrompt.getFileNameText(errorPath) + "' to the trash failed.",
                            OverwritePrompt.getErrorMessage(error), false, host.getDialogOptions());
                }
            };
        });
    }

    static void moveToTrash(@NotNull Path path) throws IOException {
        final FileUtils platform = FileUtils.getInstance();
        // Without a platform trash, the freedesktop.org home trash is used instead.
        if (platform.hasTrash()) {
            platform.moveToTrash(path.toFile());
            return;
        }
        moveToHomeTrash(path);
    }

    /**
     * The freedesktop.org trash: the entry goes to Trash/files and a .trashinfo file in
     * Trash/info records where it came from and when.
     */
    private static void moveToHomeTrash(Path path) throws IOException {
        final String dataHome = System.getenv("XDG_DATA_HOME");
        // XDG_DATA_HOME is used when it is set and not empty; otherwise the trash is under the
        // home folder's .local/share.
        final Path trash = (dataHome != null && !dataHome.isEmpty() ? Paths.get(dataHome)
                : Paths.get(System.getProperty("user.home"), ".local", "share")).resolve("Trash");
        final Path files = Files.createDirectories(trash.resolve("files"));
        final Path infos = Files.createDirectories(trash.resolve("info"));
        final Path absolute = path.toAbsolutePath().normalize();
        final String name = String.valueOf(absolute.getFileName());

        // The info file is created first and exclusively, so it reserves a free name.
        Path info;
        String trashName = name;
        // Tries the plain name first, then appends .2, .3 and so on. If a.txt.trashinfo and
        // a.txt.2.trashinfo are taken, the entry is stored as a.txt.3.
        for (int i = 2; ; i++) {
            info = infos.resolve(trashName + ".trashinfo");
            try {
                Files.createFile(info);
                break;
            } catch (FileAlreadyExistsException e) {
                trashName = name + "." + i;
            }
        }
        // With no CREATE option, this writes into the file just reserved. The DeletionDate is
        // local time in ISO form, cut to whole seconds.
        try (Writer writer = Files.newBufferedWriter(info, StandardCharsets.UTF_8, StandardOpenOption.TRUNCATE_EXISTING)) {
            writer.write("[Trash Info]\n");
            writer.write("Path=" + encode(absolute.toString()) + "\n");
            writer.write("DeletionDate=" + LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME) + "\n");
        }
        try {
            final Path target = files.resolve(trashName);
            // An existing entry of the reserved name in Trash/files is not replaced, and this
            // failure takes the same cleanup path.
            if (Files.exists(target, LinkOption.NOFOLLOW_LINKS)) {
                throw new FileAlreadyExistsException(target.toString());
            }
            Files.move(absolute, target);
        } catch (IOException e) {
            // Removes the record when the move failed, so no .trashinfo points to an entry that is
            // not in the trash.
            Files.deleteIfExists(info);
            throw e;
        }
    }

    /**
     * Percent-encodes everything but '/' and the unreserved characters, as the specification asks.
     */
    private static String encode(String path) {
        // URLEncoder writes a space as '+', so '+' is turned into %20; a literal plus was already
        // encoded as %2B. For example, /tmp/My File.txt becomes /tmp/My%20File.txt.
        return URLEncoder.encode(path, StandardCharsets.UTF_8).replace("+", "%20").replace("%2F", "/")
                .replace("%7E", "~");
    }
}
