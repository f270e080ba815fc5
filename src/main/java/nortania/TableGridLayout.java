/*
 * Connects a TableGrid to SWT's Layout contract by forwarding size queries, layout passes and
 * per-control cache flushes to the grid. Width and height hints are not passed on, so the reported
 * size depends only on the grid's content and tracks.
 */
package nortania;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

class TableGridLayout extends Layout {
    final TableGrid grid;

    TableGridLayout(TableGrid grid) {
        this.grid = grid;
    }

    protected Point computeSize(Composite composite, int widthHint, int heightHint, boolean flushCache) {
        return this.grid.computeSize(composite, flushCache);
    }

    protected void layout(Composite composite, boolean flushCache) {
        this.grid.layoutChildren(composite, flushCache);
    }

    protected boolean flushCache(Control control) {
        return this.grid.flushCache(control);
    }
}
