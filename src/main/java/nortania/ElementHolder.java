package nortania;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A field shown by a single control that fills its cell and grows with its rows.
 */
public interface ElementHolder {
    @NotNull
    Control getControl();
}
