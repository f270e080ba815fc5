/*
 * Limits viewer text to a total character count read from viewer.text.maxChars at construction.
 * Lines pass unchanged while the running count stays below the limit. The line that reaches it
 * gets a suffix, and later lines become null.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ViewerLineLimiter implements LineConverter {
    final FileViewerPanel viewer;
    private final int limit;
    private int count;

    ViewerLineLimiter(final FileViewerPanel viewer) {
        this.viewer = viewer;

        limit = FileViewerPanel.textLimit.getValue();
    }

    @Nullable
    public String truncate(@NotNull final String line) {
        // With limit 10 and 4-character lines the count runs 4, 8, 12, so the third line gets the
        // suffix and the fourth returns null; a single line longer than the limit is still
        // returned whole.
        if (count < limit) {
            count += line.length();

            if (count >= limit) {
                return line + "... further lines skipped";
            } else {
                return line;
            }
        } else {
            return null;
        }
    }

    @Override
    @Nullable
    public Object convert(@NotNull final Object line) {
        return truncate((String) line);
    }
}
