package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes a stream into a file created through FileOperations.
 */
public class StreamCopier {
    private static final int BUFFER_SIZE = 64 * 1024;

    /**
     * Copies in to target. length is the expected byte count (-1 when unknown) and only drives
     * the progress. On cancellation the partly written target is deleted and the copy returns.
     */
    public static void copy(@NotNull InputStream in, long length, @NotNull Path target, @NotNull FileOperations fileOps,
            @Nullable PackOptions options, @NotNull Cancellation cancellation) throws IOException {
        boolean cancelled = false;
        try (OutputStream out = fileOps.openOutput(target)) {
            final byte[] buffer = new byte[BUFFER_SIZE];
            long done = 0;
            int read;
            while ((read = in.read(buffer)) >= 0) {
                if (cancellation.isCancelled()) {
                    cancelled = true;
                    break;
                }
                out.write(buffer, 0, read);
                done += read;
                if (options != null && length > 0) {
                    // Per mille, so sizes beyond int range fit.
                    options.setProgress((int) (Math.min(done, length) * 1000 / length), 1000);
                }
            }
        }
        if (cancelled) {
            fileOps.delete(target);
        }
    }
}
