/*
 * Sizes and places the children of a composite on a grid of column and row tracks, with nested
 * grids occupying cells of the same composite. Callers add tracks first and then put controls or
 * grids into cells whose indices must already exist; each control's placement is stored as its
 * CellData layout data. When SWT calls through TableGridLayout, updateChildren refreshes each
 * cell's cached size, computeSizes sizes each track from its fixed size or its largest
 * single-track content, and distributeSpan widens tracks for cells spanning several. During
 * layout, distributeExtra hands leftover space to fill tracks, cumulativeOffsets turns sizes into
 * edges, and each control and nested grid is placed between those edges, grids recursively.
 */
package nortania;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lays out the children of one composite in rows and columns. Each control's cell is its CellData
 * layout data. Nested grids use the same composite and keep their cells in nestedGrids.
 * Mutators must run on the SWT thread.
 */
public final class TableGrid {
    private static final NamedLogger LOG = LoggerFactory.getLogger("q.layout.tableGrid");
    /**
     * Axis selectors that let computeSizes, computeMaxSize and distributeSpan serve both columns
     * (x) and rows (y).
     */
    private static final Measure widthMeasure = new WidthMeasure();
    private static final Measure heightMeasure = new HeightMeasure();
    /**
     * GridTrack entries in index order; the index returned by each add method is the position in
     * this list, and CellData rows and columns refer to it.
     */
    private final List columns;
    private final List rows;
    /**
     * Controls placed directly in this grid, in the order added; that order is also the order in
     * which spanning cells widen tracks, and updateChildren drops disposed or reparented entries.
     */
    private final List controls;
    private final Composite composite;
    /**
     * When true, controls whose getVisible() is false do not count toward a track's content size.
     */
    private final boolean ignoreInvisible;
    private final int scale;
    /**
     * Maps each nested grid to its cell; it begins as the immutable empty map and is replaced by a
     * HashMap on the first addGrid.
     */
    private Map nestedGrids;
    /**
     * Gates the debug logging of sizes and bounds.
     */
    private boolean debugEnabled;

    /**
     * Installs a new grid on the control's parent and gives it one row and one column that hold
     * only this control, filling and stretching both ways. Because tracks are read at each layout
     * pass, adding them after create has set the layout still takes effect.
     */
    public static void pack(@NotNull Control control) {
        TableGrid grid = create(control.getParent());
        grid.addColumn();
        grid.addRow();
        grid.addControl(control, 0, 0);
    }

    /**
     * Builds the label-and-control row of createAbove and then installs it as the layout of the
     * control's parent.
     */
    public static void packElement(@NotNull LabeledControl labeledControl) {
        createAbove(labeledControl).applyLayout();
    }

    public static TableGrid create(@NotNull Composite composite) {
        return create(composite, false);
    }

    /**
     * Unlike the public constructor, this installs the grid as the composite's layout right away,
     * before any tracks exist.
     */
    public static TableGrid create(@NotNull Composite composite, boolean ignoreInvisible) {
        TableGrid grid = new TableGrid(composite, ignoreInvisible);
        grid.applyLayout();
        return grid;
    }

    /**
     * With DebugSupport.enabled set, a composite that already has a layout makes this throw, so
     * only one grid is installed per composite; otherwise any earlier layout is replaced. Nested
     * grids need no layout of their own: the installed grid positions them through applyBounds.
     */
    private static void installLayout(TableGrid grid, Composite composite) {
        if (DebugSupport.enabled && composite.getLayout() != null) {
            throw new FileSystemException();
        } else {
            composite.setLayout(new TableGridLayout(grid));
        }
    }

    @NotNull
    public static TableGrid createLeftOf(@NotNull LabeledControl labeledControl) {
        TableGrid grid = new TableGrid(labeledControl.getLabel().getParent(), false);
        grid.addColumn();
        grid.addLabelGapColumn();
        grid.addColumn();
        grid.addRow();
        grid.addComposite(labeledControl, 0, 0);
        return grid;
    }

    @NotNull
    public static TableGrid createAbove(@NotNull LabeledControl labeledControl) {
        TableGrid grid = new TableGrid(labeledControl.getControl().getParent());
        grid.addColumn();
        grid.addLabelGapColumn();
        grid.addFillColumn();
        grid.addComposite(labeledControl, grid.addRow(), 0);
        return grid;
    }

    /**
     * Does not install the layout; follow with applyLayout, or pass the grid to addGrid of another
     * grid on the same composite.
     */
    public TableGrid(@NotNull Composite composite) {
        this(composite, false);
    }

    /**
     * The composite's scale is read once; the gap and indent methods multiply spacing values by it.
     */
    private TableGrid(@NotNull Composite composite, boolean ignoreInvisible) {
        this.columns = new ArrayList();
        this.rows = new ArrayList();
        this.controls = new ArrayList();
        this.nestedGrids = Collections.emptyMap();
        ThreadUtil.checkSwtThread();
        this.composite = composite;
        this.ignoreInvisible = ignoreInvisible;
        this.scale = ScaleUtil.getScale(composite);
    }

    public void applyLayout() {
        installLayout(this, this.composite);
    }

    /**
     * Returns -1 while no column exists; lastRowIndex behaves the same for rows.
     */
    public int lastColumnIndex() {
        return this.columns.size() - 1;
    }

    public int lastRowIndex() {
        return this.rows.size() - 1;
    }

    public int addRow() {
        return this.addRow(0);
    }

    /**
     * A size of 0 lets the row take the height of its tallest single-row content.
     */
    public int addRow(int size) {
        return this.addRow(size, null);
    }

    /**
     * A NONE row with a positive size keeps exactly that height regardless of content, and never
     * receives leftover or spanning space.
     */
    public int addRow(int size, @Nullable SpacingSpec spacing) {
        return this.addRowEntry(size, Stretch.NONE, spacing);
    }

    public int addFillRow() {
        return this.addFillRow(0);
    }

    public int addFillRow(int size) {
        return this.addFillRow(size, null);
    }

    /**
     * A FILL row receives an equal share of leftover height at layout, and takes the extra height
     * a spanning cell needs before any GROW row does.
     */
    public int addFillRow(int size, @Nullable SpacingSpec spacing) {
        return this.addRowEntry(size, Stretch.FILL, spacing);
    }

    public int addFillColumn() {
        return this.addFillColumn(0);
    }

    public int addFillColumn(int size) {
        return this.addFillColumn(size, null);
    }

    /**
     * Appends a column with FILL stretch, so it takes a share of leftover width.
     */
    public int addFillColumn(int size, @Nullable SpacingSpec spacing) {
        return this.addColumnEntry(size, Stretch.FILL, spacing);
    }

    public int addGapRow() {
        // Fixed-height spacer scaled by the composite's scale; a gap of 5 at scale 2 yields a
        // 10-pixel row.
        return this.addRow(Spacing.getInstance().getVerticalGap() * this.scale);
    }

    public int addLargeGapRow() {
        return this.addRow(Spacing.getInstance().getLargeVerticalGap() * this.scale);
    }

    public int addColumn() {
        return this.addColumn(0);
    }

    public int addColumn(int size) {
        return this.addColumn(size, null);
    }

    public int addColumn(int size, @Nullable SpacingSpec spacing) {
        return this.addColumnEntry(size, Stretch.NONE, spacing);
    }

    public int addMinColumn() {
        return this.addMinColumn(0);
    }

    public int addMinColumn(int size) {
        return this.addMinColumn(size, null);
    }

    /**
     * A GROW column treats a positive size as a floor and widens to its content; spanning cells
     * widen it only when their span has no FILL column, and it never gets leftover width.
     */
    public int addMinColumn(int size, @Nullable SpacingSpec spacing) {
        return this.addColumnEntry(size, Stretch.GROW, spacing);
    }

    public int addGapColumn() {
        return this.addColumn(Spacing.getInstance().getHorizontalGap() * this.scale);
    }

    public int addLabelGapColumn() {
        return this.addColumn(Spacing.getInstance().getLabelGap() * this.scale);
    }

    /**
     * The indent is a minimum width, so content placed in this column can still widen it.
     */
    public int addIndentColumn() {
        return this.addMinColumn(Spacing.getInstance().getIndent() * this.scale);
    }

    public void addControl(@NotNull Control control, int row, int column) {
        this.addControl(control, row, column, 1, 1, true, true, true, true);
    }

    public void addControl(@NotNull Control control, int row, int column, int rowSpan, int columnSpan) {
        this.addControl(control, row, column, rowSpan, columnSpan, true, true, true, true);
    }

    public void addControl(@NotNull Control control, int row, int column, boolean fillVertical, boolean fillHorizontal, boolean stretchVertical, boolean stretchHorizontal) {
        this.addControl(control, row, column, 1, 1, fillVertical, fillHorizontal, stretchVertical, stretchHorizontal);
    }

    /**
     * Records the cell as the control's CellData; the fill and stretch flags are passed to
     * LayoutUtil.setBounds when the control is placed.
     */
    public void addControl(@NotNull Control control, int row, int column, int rowSpan, int columnSpan, boolean fillVertical, boolean fillHorizontal, boolean stretchVertical, boolean stretchHorizontal) {
        ThreadUtil.checkSwtThread();
        // The control must share this grid's composite and carry no layout data yet, since
        // CellData is stored there; this also keeps a control in at most one grid.
        Assert.isTrue(control.getParent() == this.composite);
        Assert.isTrue(control.getLayoutData() == null);
        // The span must fit the defined tracks: with 3 columns, column 2 with columnSpan 2
        // requires 4 and throws.
        if (column + columnSpan > this.columns.size()) {
            throw new FileSystemException("Not enough columns defined. Available: " + this.columns.size() + ", required: " + (column + columnSpan));
        } else if (row + rowSpan > this.rows.size()) {
            throw new FileSystemException("Not enough rows defined. Available: " + this.rows.size() + ", required: " + (row + rowSpan));
        } else {
            // Only single-track cells feed computeMaxSize; a spanning control widens its tracks
            // later through distributeSpan instead.
            if (columnSpan == 1) {
                this.getColumn(column).addControl(control);
            }

            if (rowSpan == 1) {
                this.getRow(row).addControl(control);
            }

            this.controls.add(control);
            control.setLayoutData(new CellData(row, column, rowSpan, columnSpan, fillVertical, fillHorizontal, stretchVertical, stretchHorizontal));
        }
    }

    public void addComposite(@NotNull LabeledControl labeledControl, int row, int column) {
        this.addComposite(labeledControl, row, column, 1, 1);
    }

    public void addComposite(@NotNull LabeledControl labeledControl, int row, int column, int rowSpan, int columnSpan) {
        // Passes columnSpan before rowSpan, matching addPairedComposite's parameter order.
        this.addPairedComposite(labeledControl, row, column, columnSpan, rowSpan, labeledControl.isStretchHorizontal());
    }

    public void addWidget(@NotNull WidgetHolder widget, int row, int column) {
        this.addWidget(widget, row, column, 1, 1);
    }

    public void addWidget(@NotNull WidgetHolder widget, int row, int column, int rowSpan, int columnSpan) {
        // Widgets are placed with horizontal fill only and no stretch; addElement instead fills
        // both ways and stretches vertically only.
        this.addControl(widget.getControl(), row, column, rowSpan, columnSpan, false, true, false, false);
    }

    public void addElement(@NotNull ElementHolder element, int row, int column, int rowSpan, int columnSpan) {
        this.addControl(element.getControl(), row, column, rowSpan, columnSpan, true, true, true, false);
    }

    public void addGrid(@NotNull TableGrid grid, int row, int column) {
        this.addGrid(grid, row, column, 1, 1, true, true, true, true);
    }

    public void addGrid(@NotNull TableGrid grid, int row, int column, int rowSpan, int columnSpan) {
        this.addGrid(grid, row, column, rowSpan, columnSpan, true, true, true, true);
    }

    /**
     * A nested grid must use this grid's composite and be added only once. Its CellData lives in
     * nestedGrids because a grid is not a Control.
     */
    public void addGrid(@NotNull TableGrid grid, int row, int column, int rowSpan, int columnSpan, boolean fillVertical, boolean fillHorizontal, boolean stretchVertical, boolean stretchHorizontal) {
        ThreadUtil.checkSwtThread();
        Assert.isTrue(grid.composite == this.composite);
        Assert.isTrue(this.nestedGrids.get(grid) == null);
        if (column + columnSpan > this.columns.size()) {
            throw new FileSystemException("Not enough columns defined. Available: " + this.columns.size() + ", required: " + (column + columnSpan));
        } else if (row + rowSpan > this.rows.size()) {
            throw new FileSystemException("Not enough rows defined. Available: " + this.rows.size() + ", required: " + (row + rowSpan));
        } else {
            // As with controls, only single-track grids are registered with a track for content
            // sizing.
            if (columnSpan == 1) {
                this.getColumn(column).addGrid(grid);
            }

            if (rowSpan == 1) {
                this.getRow(row).addGrid(grid);
            }

            // The initial map is Collections.emptyMap(), which rejects put, so the first nested
            // grid swaps in a HashMap; later calls find it non-empty and keep it.
            if (this.nestedGrids.isEmpty()) {
                this.nestedGrids = new HashMap();
            }

            this.nestedGrids.put(grid, new CellData(row, column, rowSpan, columnSpan, fillVertical, fillHorizontal, stretchVertical, stretchHorizontal));
        }
    }

    /**
     * Orders the composite's tab list by each control's CellData row, then column; every control
     * in the tab list needs CellData or getCellData throws. Controls of nested grids are compared
     * by their coordinates within their own grid.
     */
    public void sortTabOrder() {
        Control[] tabList = this.composite.getTabList();
        Arrays.sort(tabList, (first, second) -> {
            CellData firstCell = getCellData(first);
            CellData secondCell = getCellData(second);
            int result = NumberUtil.compare(firstCell.getRow(), secondCell.getRow());
            if (result != 0) {
                return result;
            } else {
                return NumberUtil.compare(firstCell.getColumn(), secondCell.getColumn());
            }
        });
        this.composite.setTabList(tabList);
    }

    /**
     * Preferred size: track sizes from computeSizes, widened by spanning controls and grids, plus
     * the outer margins. Unlike layout, no leftover space is distributed.
     */
    Point computeSize() {
        int[] columnSizes = this.computeSizes(this.columns, widthMeasure);
        int[] rowSizes = this.computeSizes(this.rows, heightMeasure);
        // Spans widen tracks in add order, so a later span sees what earlier spans added; a
        // 100-wide control spanning columns [20, 30], the first NONE and the second FILL, makes
        // them [20, 80].
        for (Control control : (List<Control>) this.controls) {
            CellData cell = getCellData(control);
            int columnSpan = cell.getColumnSpan();
            if (columnSpan > 1) {
                int column = cell.getColumn();
                distributeSpan(widthMeasure.measure(getPreferredSize(control)), this.columns, column, columnSpan, columnSizes);
            }

            int rowSpan = cell.getRowSpan();
            if (rowSpan > 1) {
                int row = cell.getRow();
                distributeSpan(heightMeasure.measure(getPreferredSize(control)), this.rows, row, rowSpan, rowSizes);
            }
        }

        // Nested grids use the size cached in their cell by updateChildren or computeMaxSize
        // rather than a preferred size.
        for (Map.Entry entry : (Set<Map.Entry>) this.nestedGrids.entrySet()) {
            CellData cell = (CellData) entry.getValue();
            int columnSpan = cell.getColumnSpan();
            if (columnSpan > 1) {
                int column = cell.getColumn();
                distributeSpan(widthMeasure.measure(cell.getSize()), this.columns, column, columnSpan, columnSizes);
            }

            int rowSpan = cell.getRowSpan();
            if (rowSpan > 1) {
                int row = cell.getRow();
                distributeSpan(heightMeasure.measure(cell.getSize()), this.rows, row, rowSpan, rowSizes);
            }
        }

        // Margins of edge controls reach past the outer cells, so they are added once around the
        // whole grid.
        Margins margins = this.computeMargins();
        return new Point(sumOf(columnSizes) + margins.left + margins.right, sumOf(rowSizes) + margins.top + margins.bottom);
    }

    /**
     * Takes, per side, the largest margin of any control touching that edge of the grid; nested
     * grids contribute nothing here.
     */
    private Margins computeMargins() {
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;

        for (Control control : (List<Control>) this.controls) {
            CellData cell = getCellData(control);
            Margins margins = LayoutUtil.getMargins(control);
            int column = cell.getColumn();
            int columnSpan = cell.getColumnSpan();
            if (column == 0) {
                left = Math.max(left, margins.left);
            }

            // A cell touches the right edge when it ends on the last column: column 1 with span 2
            // in a 3-column grid ends at 3.
            if (column + columnSpan == this.columns.size()) {
                right = Math.max(right, margins.right);
            }

            int row = cell.getRow();
            int rowSpan = cell.getRowSpan();
            if (row == 0) {
                top = Math.max(top, margins.top);
            }

            if (row + rowSpan == this.rows.size()) {
                bottom = Math.max(bottom, margins.bottom);
            }
        }

        return new Margins(left, top, right, bottom);
    }

    /**
     * Refreshes cached child sizes before measuring, so computeSize() reads current values.
     */
    final Point computeSize(Composite parent, boolean flush) {
        if (this.debugEnabled) {
            LOG.debug("computeSize");
        }

        this.updateChildren(parent, flush);
        Point size = this.computeSize();
        if (this.debugEnabled) {
            LOG.debug("computeSize: " + size);
        }

        return size;
    }

    /**
     * Lays out into the client area after the same cache refresh used for size queries.
     */
    final void layoutChildren(Composite parent, boolean flush) {
        Rectangle clientArea = parent.getClientArea();
        if (this.debugEnabled) {
            LOG.debug("layout: " + clientArea);
        }

        this.updateChildren(parent, flush);
        this.applyBounds(clientArea.x, clientArea.y, clientArea.width, clientArea.height);
    }

    /**
     * Shrinks the area by the outer margins, computes column and row edges inside it, then places
     * controls and recursively lays out nested grids in their cell rectangles.
     */
    private void applyBounds(int x, int y, int width, int height) {
        Margins margins = this.computeMargins();
        int left = x + margins.left;
        int top = y + margins.top;
        int innerWidth = width - (margins.left + margins.right);
        int innerHeight = height - (margins.top + margins.bottom);
        // Each offsets array has one more entry than there are tracks, so a cell spanning n tracks
        // from i runs from offsets[i] to offsets[i + n].
        int[] columnOffsets = this.computeColumnPositions(innerWidth, left);
        int[] rowOffsets = this.computeRowPositions(innerHeight, top);

        for (Control control : (List<Control>) this.controls) {
            this.setControlBounds(control, columnOffsets, rowOffsets);
        }

        for (Map.Entry entry : (Set<Map.Entry>) this.nestedGrids.entrySet()) {
            TableGrid grid = (TableGrid) entry.getKey();
            CellData cell = (CellData) entry.getValue();
            int cellX = columnOffsets[cell.getColumn()];
            int cellY = rowOffsets[cell.getRow()];
            // The nested grid takes its cell rectangle as its area and applies its own margins and
            // leftover distribution inside it.
            grid.applyBounds(cellX, cellY, columnOffsets[cell.getColumn() + cell.getColumnSpan()] - cellX, rowOffsets[cell.getRow() + cell.getRowSpan()] - cellY);
        }
    }

    /**
     * Clears the control's cached cell size and always reports the flush as done.
     */
    final boolean flushCache(Control control) {
        getCellData(control).flushCache();
        return true;
    }

    /**
     * Returns the new row's index, which callers pass straight to addControl or addGrid.
     */
    private int addRowEntry(int size, Stretch stretch, @Nullable SpacingSpec spacing) {
        ThreadUtil.checkSwtThread();
        if (stretch == null) {
            throw new NullPointerException("stretchValue must not be null");
        } else {
            this.rows.add(new GridTrack(size, stretch, spacing));
            return this.rows.size() - 1;
        }
    }

    private int addColumnEntry(int size, Stretch stretch, @Nullable SpacingSpec spacing) {
        ThreadUtil.checkSwtThread();
        this.columns.add(new GridTrack(size, stretch, spacing));
        return this.columns.size() - 1;
    }

    // The label goes into the given column, the control two columns further right.
    private void addPairedComposite(@NotNull LabeledControl labeledControl, int row, int column, int columnSpan, int rowSpan, boolean stretchHorizontal) {
        // The label occupies a single cell, even when the control spans several rows, and fills
        // and stretches horizontally only.
        this.addControl(labeledControl.getLabel(), row, column, 1, 1, false, true, false, true);
        column += 2;
        // The control fills and stretches vertically only when it spans more than one row;
        // horizontal stretch comes from the LabeledControl.
        boolean multiRow = rowSpan > 1;
        this.addControl(labeledControl.getControl(), row, column, rowSpan, columnSpan, multiRow, true, multiRow, stretchHorizontal);
    }

    /**
     * Prunes disposed or reparented controls, then recomputes cached sizes for every child of the
     * parent and every nested grid. A child without CellData makes getCellData throw, so every
     * child must have been added to this grid or a nested one.
     */
    private void updateChildren(Composite parent, boolean flush) {
        Iterator iterator = this.controls.iterator();
        while (iterator.hasNext()) {
            Control control = (Control) iterator.next();
            // Removing through the iterator lets the list shrink during the walk.
            if (control.isDisposed() || control.getParent() != parent) {
                iterator.remove();
            }
        }

        // Walks the composite's children rather than the controls list, so controls of nested
        // grids sharing the composite are refreshed too.
        for (Control child : parent.getChildren()) {
            CellData cell = getCellData(child);
            cell.computeSize(child, flush);
            if (this.debugEnabled) {
                LOG.debug(" " + DebugSupport.describe(child) + " at column=" + cell.getColumn() + "/row=" + cell.getRow() + ": " + cell.getSize());
            }
        }

        for (Map.Entry entry : (Set<Map.Entry>) this.nestedGrids.entrySet()) {
            TableGrid grid = (TableGrid) entry.getKey();
            CellData cell = (CellData) entry.getValue();
            cell.computeSize(grid, flush);
            if (this.debugEnabled) {
                LOG.debug(" " + DebugSupport.describe(grid) + " at column=" + cell.getColumn() + "/row=" + cell.getRow() + ": " + cell.getSize());
            }
        }
    }

    private GridTrack getColumn(int index) {
        return (GridTrack) this.columns.get(index);
    }

    private GridTrack getRow(int index) {
        return (GridTrack) this.rows.get(index);
    }

    /**
     * Gives every FILL track an equal share of available minus the current total; other tracks
     * keep their size. With available 305, total 200 and two FILL tracks, each share is 52.5,
     * truncated to 52, leaving 1 pixel unused.
     */
    private void distributeExtra(int available, int[] sizes, List tracks) {
        int fillCount = countFill(tracks);
        // With no FILL track the sizes stay as they are and any leftover remains past the last
        // track.
        if (fillCount != 0) {
            int total = 0;
            for (int size : sizes) {
                total += size;
            }

            double extraPerTrack = (double) (available - total) / fillCount;
            int index = 0;

            for (GridTrack track : (List<GridTrack>) tracks) {
                int weight = track.getStretch() == Stretch.FILL ? 1 : 0;
                // When available is below the total the share is negative, and Math.max keeps each
                // track at its content size instead of shrinking it.
                sizes[index] = Math.max(sizes[index] + (int) (extraPerTrack * weight), sizes[index]);
                index++;
            }
        }
    }

    /**
     * Base size per track: a NONE track with positive size uses that size; a FILL or GROW track
     * with positive size uses the larger of it and its content; a zero size uses content alone.
     * Size 10 with content 25 gives 10 for NONE and 25 otherwise.
     */
    private int[] computeSizes(List tracks, Measure measure) {
        int[] sizes = new int[tracks.size()];
        int index = 0;

        for (GridTrack track : (List<GridTrack>) tracks) {
            int size = track.getSize();
            if (size > 0) {
                if (track.getStretch() == Stretch.NONE) {
                    sizes[index] = size;
                } else {
                    sizes[index] = Math.max(size, this.computeMaxSize(track, measure));
                }
            } else {
                sizes[index] = this.computeMaxSize(track, measure);
            }
            index++;
        }

        return sizes;
    }

    /**
     * Largest measure among the single-track controls and grids registered with the track, or 0
     * when it has none.
     */
    private int computeMaxSize(GridTrack track, Measure measure) {
        int max = 0;

        Iterator controlIterator = track.controlIterator();
        while (controlIterator.hasNext()) {
            Control control = (Control) controlIterator.next();
            // A skipped control keeps its cell and is still positioned, but does not widen the
            // track.
            if (this.ignoreInvisible && !control.getVisible()) {
                continue;
            }
            // Refreshes the cache without flushing, so getPreferredSize has a cell size when the
            // control has no size hint.
            getCellData(control).computeSize(control, false);
            max = Math.max(measure.measure(getPreferredSize(control)), max);
        }

        Iterator gridIterator = track.gridIterator();
        while (gridIterator.hasNext()) {
            TableGrid grid = (TableGrid) gridIterator.next();
            CellData cell = this.getCell(grid);
            cell.computeSize(grid, false);
            max = Math.max(measure.measure(cell.getSize()), max);
        }

        return max;
    }

    /**
     * Same base sizes and span widening as computeSize, then leftover width for fill columns,
     * returned as column edges beginning at start.
     */
    private int[] computeColumnPositions(int available, int start) {
        int[] sizes = this.computeSizes(this.columns, widthMeasure);

        for (Control control : (List<Control>) this.controls) {
            CellData cell = getCellData(control);
            int columnSpan = cell.getColumnSpan();
            if (columnSpan > 1) {
                distributeSpan(widthMeasure.measure(getPreferredSize(control)), this.columns, cell.getColumn(), columnSpan, sizes);
            }
        }

        for (Map.Entry entry : (Set<Map.Entry>) this.nestedGrids.entrySet()) {
            CellData cell = (CellData) entry.getValue();
            int columnSpan = cell.getColumnSpan();
            if (columnSpan > 1) {
                distributeSpan(widthMeasure.measure(cell.getSize()), this.columns, cell.getColumn(), columnSpan, sizes);
            }
        }

        this.distributeExtra(available, sizes, this.columns);
        return cumulativeOffsets(sizes, start);
    }

    /**
     * Row counterpart of computeColumnPositions, using heights and the row tracks.
     */
    private int[] computeRowPositions(int available, int start) {
        int[] sizes = this.computeSizes(this.rows, heightMeasure);

        for (Control control : (List<Control>) this.controls) {
            CellData cell = getCellData(control);
            int rowSpan = cell.getRowSpan();
            if (rowSpan > 1) {
                distributeSpan(heightMeasure.measure(getPreferredSize(control)), this.rows, cell.getRow(), rowSpan, sizes);
            }
        }

        for (Map.Entry entry : (Set<Map.Entry>) this.nestedGrids.entrySet()) {
            CellData cell = (CellData) entry.getValue();
            int rowSpan = cell.getRowSpan();
            if (rowSpan > 1) {
                distributeSpan(heightMeasure.measure(cell.getSize()), this.rows, cell.getRow(), rowSpan, sizes);
            }
        }

        this.distributeExtra(available, sizes, this.rows);
        return cumulativeOffsets(sizes, start);
    }

    // Spreads the space a spanning cell still needs over its fill tracks, or over its grow tracks if there are no fill tracks.
    private void distributeSpan(int required, List tracks, int start, int span, int[] sizes) {
        int fillCount = 0;
        int growCount = 0;
        int current = 0;
        int counter = 0;
        int index = start;

        // First pass sums the current sizes of the spanned tracks and counts the FILL and GROW
        // tracks among them.
        while (counter < span) {
            Stretch stretch = ((GridTrack) tracks.get(index)).getStretch();
            if (stretch == Stretch.FILL) {
                ++fillCount;
            } else if (stretch == Stretch.GROW) {
                ++growCount;
            }

            current += sizes[index];
            counter++;
            index++;
        }

        // Nothing changes if the spanned tracks already cover required, or if every spanned track
        // is NONE.
        int missing = required - current;
        if (missing > 0) {
            if (fillCount != 0 || growCount != 0) {
                int receivers = fillCount > 0 ? fillCount : growCount;
                int remaining = missing;
                int pending = receivers;
                int position = start;

                for (int step = 0; step < span; ++step) {
                    Stretch stretch = ((GridTrack) tracks.get(position)).getStretch();
                    // FILL tracks always receive a share; GROW tracks only when the span holds no
                    // FILL track. Missing 41 over two receivers gives 20, then 20 plus the
                    // remainder 1, so 21.
                    if (stretch != Stretch.NONE && (stretch != Stretch.GROW || fillCount <= 0)) {
                        int share = missing / receivers;
                        remaining -= share;
                        if (--pending == 0) {
                            share += remaining;
                        }

                        sizes[position] += share;
                    }
                    position++;
                }
            }
        }
    }

    /**
     * Places a control between its cell's edges, grown by its own margins so the margins lie
     * outside the cell; LayoutUtil.setBounds receives that area, the preferred size plus margins,
     * and the fill and stretch flags.
     */
    private void setControlBounds(Control control, int[] columnOffsets, int[] rowOffsets) {
        CellData cell = getCellData(control);
        Point preferredSize = getPreferredSize(control);
        int x = columnOffsets[cell.getColumn()];
        int preferredWidth = preferredSize.x;
        int cellWidth;
        // a negative span holds a fixed preferred size within a single track
        if (cell.getColumnSpan() < 0) {
            preferredWidth = -cell.getColumnSpan();
            cellWidth = columnOffsets[cell.getColumn() + 1] - x;
        } else {
            cellWidth = columnOffsets[cell.getColumn() + cell.getColumnSpan()] - x;
        }

        int y = rowOffsets[cell.getRow()];
        int preferredHeight = preferredSize.y;
        int cellHeight;
        if (cell.getRowSpan() < 0) {
            preferredHeight = -cell.getRowSpan();
            cellHeight = rowOffsets[cell.getRow() + 1] - y;
        } else {
            cellHeight = rowOffsets[cell.getRow() + cell.getRowSpan()] - y;
        }

        Margins margins = LayoutUtil.getMargins(control);
        int horizontalMargins = margins.left + margins.right;
        int verticalMargins = margins.top + margins.bottom;
        int width = cellWidth + horizontalMargins;
        int height = cellHeight + verticalMargins;
        int fullPreferredWidth = preferredWidth + horizontalMargins;
        int fullPreferredHeight = preferredHeight + verticalMargins;
        // The area starts the left margin before the cell edge: with the cell at x=10 and margins
        // of 4 on each side, it begins at 6 and is 8 wider than the cell.
        int boundsX = x - margins.left;
        int boundsY = y - margins.top;
        LayoutUtil.setBounds(control, fullPreferredWidth, fullPreferredHeight, boundsX, boundsY, width, height, cell.isStretchVertical(), cell.isStretchHorizontal(), cell.isFillVertical(), cell.isFillHorizontal());
        if (this.debugEnabled) {
            LOG.debug(" set bounds for " + DebugSupport.describe(control) + ": " + new Rectangle(boundsX, boundsY, width, height));
        }
    }

    @NotNull
    private CellData getCell(TableGrid grid) {
        return (CellData) this.nestedGrids.get(grid);
    }

    @NotNull
    private static CellData getCellData(Control control) {
        Object layoutData = control.getLayoutData();
        if (layoutData == null) {
            throw new FileSystemException(DebugSupport.describe(control));
        } else {
            return (CellData) layoutData;
        }
    }

    /**
     * Uses the size hint when LayoutUtil has one, else the cached cell size, and removes the
     * margins without going below 0; width 100 with margins 5 and 5 gives 90.
     */
    private static Point getPreferredSize(Control control) {
        Point size = LayoutUtil.getSizeHint(control);
        if (size == null) {
            size = getCellData(control).getSize();
        }

        Margins margins = LayoutUtil.getMargins(control);
        return new Point(Math.max(size.x - margins.left - margins.right, 0), Math.max(size.y - margins.top - margins.bottom, 0));
    }

    private static int countFill(List tracks) {
        int count = 0;

        for (GridTrack track : (List<GridTrack>) tracks) {
            if (track.getStretch() == Stretch.FILL) {
                count++;
            }
        }

        return count;
    }

    /**
     * Sizes [10, 20] from start 5 give edges [5, 15, 35]; the extra entry holds the far edge of
     * the last track.
     */
    private static int[] cumulativeOffsets(int[] sizes, int start) {
        int[] offsets = new int[sizes.length + 1];
        offsets[0] = start;

        for (int index = 1; index < offsets.length; ++index) {
            offsets[index] = offsets[index - 1] + sizes[index - 1];
        }

        return offsets;
    }

    private static int sumOf(int[] values) {
        int sum = 0;

        for (int value : values) {
            sum += value;
        }

        return sum;
    }
}
