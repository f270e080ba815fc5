/*
 * Computes MD5, SHA-1 and SHA-256 checksums of the selected file as a background task and shows
 * them in a table dialog. The action is available only for a file entry in a current directory.
 * execute resolves the file's path and submits work to the TaskQueue. The work streams the file
 * once through all digests while reporting progress and polling cancellation. It returns a
 * callback that either opens the result table or shows the read error, depending on the cancelled
 * flag it receives.
 */
package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Computes the MD5, SHA-1 and SHA-256 checksums of the file under the cursor in the background and
 * shows them in a table whose column widths AppSettings keeps.
 */
public final class ChecksumAction extends BaseAction {
    /**
     * This order fixes the order of the digests and of the rows in the result table.
     */
    private static final String[] ALGORITHMS = {"MD5", "SHA-1", "SHA-256"};

    private final AppSettings settings;
    private final TaskQueue host;

    public ChecksumAction(AppSettings settings, FileOptions options, ActionContext context, FileOperations fileOps, TaskQueue host) {
        super(context);
        this.settings = settings;
        this.host = host;
        init();
    }

    @Override
    protected boolean canExecute(@NotNull ActionContext context) {
        final EntryInfo entry = context.getEntry();
        // execute reads the context again and repeats these checks, returning without a task if
        // they no longer hold.
        return super.canExecute(context) && context.getCurrentDirectory() != null && entry != null && entry.isFile();
    }

    @Override
    protected void execute(@NotNull ActionContext context) {
        final Directory directory = context.getCurrentDirectory();
        final EntryInfo entry = context.getEntry();
        if (directory == null || entry == null || !entry.isFile()) {
            return;
        }
        final Path file = directory.resolvePath(entry);
        final String title = "Checksum";
        // The work returns a callback taking a cancelled flag; each branch shows its dialog only
        // when that flag is false.
        host.submit(title, (progress, cancellation) -> {
            cancellation.setCancellable(true);
            progress.setText("Reading " + file);
            final String name = OverwritePrompt.getFileNameText(file);
            try {
                final List<String[]> rows = new ArrayList<>();
                // Each "ALGORITHM: hex" line splits at the first ": " into a two-cell row, e.g.
                // "SHA-1: <hex>" becomes {"SHA-1", "<hex>"}.
                for (String line : computeChecksums(file, progress, cancellation).split("\n")) {
                    rows.add(line.split(": ", 2));
                }
                return cancelled -> {
                    if (!cancelled) {
                        new TableDialog(title, "Checksums of '" + name + "':", new String[] {"Algorithm", "Checksum"}, rows,
                                settings.getCheckSumColumn(), host.getDialogOptions(), "Close").open();
                    }
                };
            } catch (IOException e) {
                return cancelled -> {
                    if (!cancelled) {
                        ApplicationImages.showMessage(title, "Reading the file '" + name + "' failed.", OverwritePrompt.getErrorMessage(e),
                                false, host.getDialogOptions());
                    }
                };
            }
        });
    }

    /**
     * One line per algorithm, e.g. "MD5: d41d8cd98f00b204e9800998ecf8427e".
     */
    static String computeChecksums(Path file, PackOptions progress, Cancellation cancellation) throws IOException {
        final MessageDigest[] digests = new MessageDigest[ALGORITHMS.length];
        try {
            for (int i = 0; i < ALGORITHMS.length; i++) {
                // A missing algorithm is rethrown as IOException, so callers handle a single
                // exception type.
                digests[i] = MessageDigest.getInstance(ALGORITHMS[i]);
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e.getMessage(), e);
        }
        // The size is read up front and serves only as the progress denominator.
        final long length = Files.size(file);
        try (InputStream in = Files.newInputStream(file)) {
            final byte[] buffer = new byte[64 * 1024];
            long done = 0;
            int read;
            while ((read = in.read(buffer)) >= 0) {
                // Cancellation is polled once per 64 KiB block, so a request takes effect after at
                // most one more read.
                if (cancellation.isCancelled()) {
                    throw new IOException("Cancelled.");
                }
                // Every digest gets the same block, so the file is read only once for all
                // algorithms.
                for (MessageDigest digest : digests) {
                    digest.update(buffer, 0, read);
                }
                done += read;
                // An empty file skips progress to avoid dividing by zero; min clamps a file that
                // grew while reading. Example: 98304 of 196608 bytes gives 98304*1000/196608 = 500
                // of 1000.
                if (length > 0) {
                    progress.setProgress((int) (Math.min(done, length) * 1000 / length), 1000);
                }
            }
        }
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ALGORITHMS.length; i++) {
            if (i > 0) {
                builder.append('\n');
            }
            builder.append(ALGORITHMS[i]).append(": ");
            // Each byte becomes two lowercase hex digits; the mask turns negative bytes positive,
            // so -1 prints as "ff".
            for (byte b : digests[i].digest()) {
                builder.append(String.format("%02x", b & 0xff));
            }
        }
        return builder.toString();
    }
}
