package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Standard gaps between controls in unscaled pixels.
 */
public final class Spacing {
    private static final Spacing INSTANCE = new Spacing();

    @NotNull
    public static Spacing getInstance() {
        return INSTANCE;
    }

    private Spacing() {
    }

    /**
     * Between two rows of controls.
     */
    public int getVerticalGap() {
        return 4;
    }

    /**
     * Between two groups of rows.
     */
    public int getLargeVerticalGap() {
        return 10;
    }

    /**
     * Between two controls in a row.
     */
    public int getHorizontalGap() {
        return 8;
    }

    /**
     * Between a label and its control.
     */
    public int getLabelGap() {
        return 5;
    }

    /**
     * Indentation of dependent controls.
     */
    public int getIndent() {
        return 16;
    }
}
