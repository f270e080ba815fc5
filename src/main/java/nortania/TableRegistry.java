package nortania;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.jetbrains.annotations.NotNull;

/**
 * One table with its customizers and its column widths by column name (the column's text). Widths
 * are kept for scale 1 and, on high-density screens, for scale 2.
 */
public final class TableRegistry {
    private final Table table;
    private final TableSettings settings;
    private final List<TableCustomizer> customizers = new ArrayList<>();

    public TableRegistry(@NotNull Table table, @NotNull TableSettings settings) {
        this.table = table;
        this.settings = settings;
    }

    @NotNull
    public Table getTable() {
        return table;
    }

    /**
     * Adds a customizer and applies it to the table at once.
     */
    public void register(@NotNull TableCustomizer customizer) {
        customizers.add(customizer);
        customizer.customize(table, settings);
    }

    @NotNull
    public List<ColumnWidth> getColumns() {
        final boolean doubled = isDoubleScale();
        final List<ColumnWidth> result = new ArrayList<>();
        for (TableColumn column : table.getColumns()) {
            final int width = column.getWidth();
            result.add(new ColumnWidth(column.getText(), doubled ? 0 : width, doubled ? width : 0));
        }
        return result;
    }

    /**
     * Applies stored widths to the columns of the same name; a width stored only for the other
     * scale is converted.
     */
    public void setColumns(@NotNull List<ColumnWidth> columns) {
        final boolean doubled = isDoubleScale();
        for (ColumnWidth stored : columns) {
            for (TableColumn column : table.getColumns()) {
                if (column.getText().equals(stored.getName())) {
                    int width = doubled ? stored.getWidth2x() : stored.getWidth();
                    if (width == 0) {
                        width = doubled ? stored.getWidth() * 2 : stored.getWidth2x() / 2;
                    }
                    if (width > 0) {
                        column.setWidth(width);
                    }
                }
            }
        }
    }

    private boolean isDoubleScale() {
        return table.getDisplay().getDPI().x >= 192;
    }
}
