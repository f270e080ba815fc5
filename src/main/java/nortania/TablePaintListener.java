package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;

/**
 * On the next paint, when the table and its columns have their real sizes, sends it a resize so
 * the name column is sized; then removes itself.
 */
final class TablePaintListener implements Listener {
    private final Table table;

    TablePaintListener(@NotNull TableCustomizer sizer, @NotNull Table table) {
        this.table = table;
    }

    @Override
    public void handleEvent(Event event) {
        table.removeListener(SWT.Paint, this);
        table.notifyListeners(SWT.Resize, new Event());
    }
}
