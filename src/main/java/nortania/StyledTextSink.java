package nortania;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives a label piece by piece, each piece plain, colored or clickable.
 */
public interface StyledTextSink {
    void append(@NotNull String text);

    /**
     * @param fontStyle SWT.NORMAL, SWT.BOLD or SWT.ITALIC
     */
    void append(@NotNull String text, @Nullable Color foreground, int fontStyle);

    /**
     * Appends a clickable piece; clicking it reports data.
     */
    void appendLink(@NotNull String text, @NotNull String data);
}
