package nortania;

import java.io.IOException;
import java.io.Reader;

import com.miratra.common.io.ReaderFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decides from the start of some content whether it is text: decodes up to a number of characters
 * and looks for NUL characters, undecodable bytes and control characters.
 */
public final class BinaryDetector {
    private final int maxChars;

    /**
     * @param maxChars how many characters from the start are examined.
     */
    public BinaryDetector(int maxChars) {
        this.maxChars = maxChars;
    }

    /**
     * @return {@code null} if the content looks like text, otherwise why it looks binary.
     */
    @Nullable
    public String detect(@NotNull ReaderFactory decode, @NotNull ContentSource source) throws IOException {
        int count = 0;
        int suspicious = 0;
        final char[] buffer = new char[8192];
        try (final Reader reader = decode.createReader(source)) {
            while (count < maxChars) {
                final int read = reader.read(buffer, 0, Math.min(buffer.length, maxChars - count));
                if (read < 0) {
                    break;
                }
                for (int i = 0; i < read; i++) {
                    final char c = buffer[i];
                    if (c == 0) {
                        return "contains NUL characters";
                    }
                    // U+FFFD is what the decoder puts in place of bytes it cannot decode.
                    if (c == '\uFFFD' || (c < 32 && c != '\t' && c != '\n' && c != '\r' && c != '\f' && c != 27 && c != 8)) {
                        suspicious++;
                    }
                }
                count += read;
            }
        }
        // More than one suspicious character in twenty is not text.
        if (suspicious * 20 > count) {
            return "contains undecodable or control characters";
        }
        return null;
    }
}
