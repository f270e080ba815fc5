package nortania;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * A control with its label; a TableGrid puts the label in one column and the control two
 * columns further right. Both are children of the same composite.
 */
public interface LabeledControl {
    @NotNull
    Label getLabel();

    @NotNull
    Control getControl();

    /**
     * Whether the control grows with its column instead of keeping its preferred width.
     */
    boolean isStretchHorizontal();
}
