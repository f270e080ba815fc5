/*
 * Accumulates a label's text in one buffer and records a StyleRange for each colored, bold, italic
 * or link piece. Each range starts at the buffer length before its piece is appended. Plain pieces
 * add only text. getStyleRanges hands out copies of the recorded ranges with bold or italic fonts
 * attached. Those fonts are derived once per control and cached in the control's data under fixed
 * keys.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects a styled label: its text and the style ranges of the non-plain pieces.
 */
public final class StyledTextBuilder implements StyledTextSink {
    private static final String BOLD_FONT = "nortania.boldFont";
    private static final String ITALIC_FONT = "nortania.italicFont";

    private final StringBuilder text = new StringBuilder();
    private final List<StyleRange> ranges = new ArrayList<>();
    /**
     * Set only by appendLink; colored or styled pieces leave it false.
     */
    private boolean hasLinks;

    @Override
    public void append(@NotNull String piece) {
        text.append(piece);
    }

    @Override
    public void append(@NotNull String piece, @Nullable Color foreground, int fontStyle) {
        // A piece with no color and no style needs no range, so append("x", null, SWT.NORMAL) only
        // adds text.
        if (foreground == null && fontStyle == SWT.NORMAL) {
            append(piece);
            return;
        }
        // The start is read before the piece is appended: after "ab", the piece "cd" gets start 2
        // and length 2.
        final StyleRange range = new StyleRange(text.length(), piece.length(), foreground, null, fontStyle);
        ranges.add(range);
        text.append(piece);
    }

    @Override
    public void appendLink(@NotNull String piece, @NotNull String data) {
        final StyleRange range = new StyleRange(text.length(), piece.length(), null, null);
        range.underline = true;
        range.underlineStyle = SWT.UNDERLINE_LINK;
        // The value a click on this piece reports.
        range.data = data;
        ranges.add(range);
        hasLinks = true;
        text.append(piece);
    }

    /**
     * True when the label holds clickable pieces.
     */
    public boolean hasData() {
        return hasLinks;
    }

    @NotNull
    public String getText() {
        return text.toString();
    }

    /**
     * The ranges with fonts for their styles, derived from the control's font and kept on the
     * control until it is disposed.
     */
    @NotNull
    public StyleRange[] getStyleRanges(@NotNull Control control) {
        final StyleRange[] result = new StyleRange[ranges.size()];
        for (int i = 0; i < result.length; i++) {
            // Cloned so that setting a font leaves the stored range untouched, and later calls for
            // other controls start from the plain range.
            final StyleRange range = (StyleRange) ranges.get(i).clone();
            // Bold is checked first, so a piece styled BOLD | ITALIC gets only the bold font.
            if ((range.fontStyle & SWT.BOLD) != 0) {
                range.font = derivedFont(control, BOLD_FONT, SWT.BOLD);
            } else if ((range.fontStyle & SWT.ITALIC) != 0) {
                range.font = derivedFont(control, ITALIC_FONT, SWT.ITALIC);
            }
            result[i] = range;
        }
        return result;
    }

    /**
     * On first use for a key, copies the control's font data with the style set, creates the font,
     * disposes it with the control, and caches it so later ranges reuse it.
     */
    private static Font derivedFont(Control control, String key, int style) {
        Font font = (Font) control.getData(key);
        if (font == null) {
            final FontData[] data = control.getFont().getFontData();
            for (FontData each : data) {
                each.setStyle(style);
            }
            final Font created = new Font(control.getDisplay(), data);
            control.addListener(SWT.Dispose, e -> created.dispose());
            control.setData(key, created);
            font = created;
        }
        return font;
    }
}
