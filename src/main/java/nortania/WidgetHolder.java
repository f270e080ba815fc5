package nortania;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A field shown by a single control, such as a check box; a TableGrid keeps it at its preferred
 * size at the start of its cell.
 */
public interface WidgetHolder {
    @NotNull
    Control getControl();
}
