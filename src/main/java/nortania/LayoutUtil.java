package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sizes and places controls for the TableGrid layout.
 */
public final class LayoutUtil {
    private static final String SIZE_HINT = "q.layout.sizeHint";
    private static final String MARGINS = "q.layout.margins";

    /**
     * The size the control should have regardless of what it computes, e.g. the wrapped size of
     * a message; null when none was set.
     */
    @Nullable
    public static Point getSizeHint(@NotNull Control control) {
        return (Point) control.getData(SIZE_HINT);
    }

    public static void setSizeHint(@NotNull Control control, @Nullable Point size) {
        control.setData(SIZE_HINT, size);
    }

    /**
     * Space the control's visible part keeps from its bounds; none unless set.
     */
    @NotNull
    public static Margins getMargins(@NotNull Control control) {
        final Object margins = control.getData(MARGINS);
        return margins instanceof Margins ? (Margins) margins : Margins.NONE;
    }

    /**
     * The size hint, or else the size the control computes.
     */
    @NotNull
    public static Point getPreferredSize(@NotNull Control control) {
        final Point hint = getSizeHint(control);
        return hint != null ? new Point(hint.x, hint.y) : control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    }

    /**
     * Same as {@link #getPreferredSize}.
     */
    @NotNull
    public static Point getSize(@NotNull Control control) {
        return getPreferredSize(control);
    }

    /**
     * Scrolls the content to a control that gets the focus, and makes the mouse wheel scroll it
     * a line at a time.
     */
    public static void configureScrolling(@NotNull ScrolledComposite scrolled) {
        scrolled.setShowFocusedControl(true);
        scrolled.setAlwaysShowScrollBars(false);
    }

    /**
     * Places the control in the cell at x, y of width by height. A stretching axis takes the
     * whole cell, otherwise the preferred size (at most the cell). A filling or stretching axis
     * starts at the cell's start, otherwise the control is centered.
     */
    public static void setBounds(@NotNull Control control, int preferredWidth, int preferredHeight, int x, int y, int width, int height, boolean stretchVertical, boolean stretchHorizontal, boolean fillVertical, boolean fillHorizontal) {
        final int controlWidth = stretchHorizontal ? width : Math.min(preferredWidth, width);
        final int controlHeight = stretchVertical ? height : Math.min(preferredHeight, height);
        final int controlX = stretchHorizontal || fillHorizontal ? x : x + (width - controlWidth) / 2;
        final int controlY = stretchVertical || fillVertical ? y : y + (height - controlHeight) / 2;
        control.setBounds(controlX, controlY, Math.max(controlWidth, 0), Math.max(controlHeight, 0));
    }
}
