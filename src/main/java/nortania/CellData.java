package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Where a control (or nested grid) sits in a TableGrid and how it fills its cell; also caches the
 * size it wants.
 */
final class CellData {
    private final int row;
    private final int column;
    private final int rowSpan;
    private final int columnSpan;
    private final boolean fillVertical;
    private final boolean fillHorizontal;
    private final boolean stretchVertical;
    private final boolean stretchHorizontal;
    private Point size;

    CellData(int row, int column, int rowSpan, int columnSpan, boolean fillVertical, boolean fillHorizontal, boolean stretchVertical, boolean stretchHorizontal) {
        this.row = row;
        this.column = column;
        this.rowSpan = rowSpan;
        this.columnSpan = columnSpan;
        this.fillVertical = fillVertical;
        this.fillHorizontal = fillHorizontal;
        this.stretchVertical = stretchVertical;
        this.stretchHorizontal = stretchHorizontal;
    }

    /**
     * Measures the control unless a size is cached and flush is false.
     */
    void computeSize(@NotNull Control control, boolean flush) {
        if (size == null || flush) {
            size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT, flush);
        }
    }

    /**
     * Nested grids are measured every time, since their content may have changed.
     */
    void computeSize(@NotNull TableGrid grid, boolean flush) {
        size = grid.computeSize();
    }

    void flushCache() {
        size = null;
    }

    /**
     * The last measured size; 0x0 before the first measurement.
     */
    @NotNull
    Point getSize() {
        return size != null ? size : new Point(0, 0);
    }

    int getRow() {
        return row;
    }

    int getColumn() {
        return column;
    }

    int getRowSpan() {
        return rowSpan;
    }

    int getColumnSpan() {
        return columnSpan;
    }

    boolean isFillVertical() {
        return fillVertical;
    }

    boolean isFillHorizontal() {
        return fillHorizontal;
    }

    boolean isStretchVertical() {
        return stretchVertical;
    }

    boolean isStretchHorizontal() {
        return stretchHorizontal;
    }
}
