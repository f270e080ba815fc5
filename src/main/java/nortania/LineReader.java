package nortania;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.miratra.common.io.ReaderFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads content line by line. Each line keeps its terminator ("\n", "\r\n" or "\r"), so joining
 * the lines gives the text back; the converter may change or drop each line.
 */
public final class LineReader {
    private final List<Object> lines;

    private LineReader(@NotNull List<Object> lines) {
        this.lines = lines;
    }

    /**
     * @param progress    told about the characters read so far, or {@code null}.
     * @param converter   applied to every line; lines it turns into {@code null} are left out.
     * @param cancellation polled before every line.
     * @throws ReadAbortedException when the cancellation reports cancelled.
     */
    @NotNull
    public static LineReader readLines(@NotNull ContentSource source, @NotNull ReaderFactory decode,
                                       @Nullable PackOptions progress, @NotNull LineConverter converter,
                                       @NotNull Cancellation cancellation) throws IOException, ReadAbortedException {
        final List<Object> lines = new ArrayList<>();
        final long length = source.length();
        long total = 0;
        final StringBuilder line = new StringBuilder();
        try (final Reader reader = decode.createReader(source)) {
            final char[] buffer = new char[8192];
            boolean pendingCr = false;
            int read;
            while ((read = reader.read(buffer)) >= 0) {
                for (int i = 0; i < read; i++) {
                    final char c = buffer[i];
                    if (pendingCr) {
                        pendingCr = false;
                        if (c == '\n') {
                            line.append(c);
                            addLine(line, converter, cancellation, lines);
                            continue;
                        }
                        addLine(line, converter, cancellation, lines);
                    }
                    line.append(c);
                    if (c == '\n') {
                        addLine(line, converter, cancellation, lines);
                    } else if (c == '\r') {
                        pendingCr = true;
                    }
                }
                total += read;
                if (progress != null && length > 0) {
                    progress.setProgress((int) Math.min(1000, total * 1000 / length), 1000);
                }
            }
        }
        if (line.length() > 0) {
            addLine(line, converter, cancellation, lines);
        }
        return new LineReader(lines);
    }

    private static void addLine(@NotNull StringBuilder line, @NotNull LineConverter converter,
                                @NotNull Cancellation cancellation, @NotNull List<Object> lines) throws ReadAbortedException {
        if (cancellation.isCancelled()) {
            throw new ReadAbortedException();
        }
        final Object converted = converter.convert(line.toString());
        line.setLength(0);
        if (converted != null) {
            lines.add(converted);
        }
    }

    /**
     * The converted lines in file order.
     */
    @NotNull
    public List<Object> getLines() {
        return Collections.unmodifiableList(lines);
    }
}
