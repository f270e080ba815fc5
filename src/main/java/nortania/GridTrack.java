package nortania;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One row or column of a TableGrid with the single-cell controls and nested grids placed in it.
 */
final class GridTrack {
    private final int size;
    private final Stretch stretch;
    @Nullable
    private final SpacingSpec spacing;
    private final List<Control> controls = new ArrayList<>();
    private final List<TableGrid> grids = new ArrayList<>();

    GridTrack(int size, @NotNull Stretch stretch, @Nullable SpacingSpec spacing) {
        this.size = size;
        this.stretch = stretch;
        this.spacing = spacing;
    }

    void addControl(@NotNull Control control) {
        controls.add(control);
    }

    void addGrid(@NotNull TableGrid grid) {
        grids.add(grid);
    }

    /**
     * The placed controls that are still alive.
     */
    Iterator<Control> controlIterator() {
        controls.removeIf(Control::isDisposed);
        return controls.iterator();
    }

    Iterator<TableGrid> gridIterator() {
        return grids.iterator();
    }

    /**
     * The fixed or minimum size including the spacing; 0 means sized by content.
     */
    int getSize() {
        return spacing != null && size > 0 ? size + spacing.getPixels() : size;
    }

    @NotNull
    Stretch getStretch() {
        return stretch;
    }
}
