/*
 * Provides a layout-debug flag, read once at class load with a default of false, and short text
 * descriptions of controls and grids for debug output.
 */
package nortania;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * Layout debugging (ui.layout.debug): stricter checks and readable names for controls.
 */
public final class DebugSupport {
    public static final boolean enabled = Environment.getBoolean("ui.layout.debug", false);

    /**
     * The control's class and, for labels and buttons, its text.
     */
    @NotNull
    public static String describe(@NotNull Control control) {
        final String name = control.getClass().getSimpleName();
        // Checked first because SWT throws when getText is called on a disposed widget.
        if (control.isDisposed()) {
            return name + " (disposed)";
        }
        if (control instanceof Label) {
            // A label reading OK gives "Label 'OK'".
            return name + " '" + ((Label) control).getText() + "'";
        }
        if (control instanceof Button) {
            return name + " '" + ((Button) control).getText() + "'";
        }
        return name;
    }

    @NotNull
    public static String describe(@NotNull TableGrid grid) {
        // Uses the identity hash so two grids stay apart even if the class overrides hashCode.
        return "TableGrid@" + Integer.toHexString(System.identityHashCode(grid));
    }
}
