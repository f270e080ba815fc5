package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * Questions about paint events.
 */
public final class PaintEvents {
    /**
     * On GTK a selected row of an unfocused control keeps a light selection background, so its
     * text is drawn in the list foreground instead of the selection foreground.
     */
    public static boolean useListForeground(@NotNull Event event) {
        return FeatureFlags.isGtk() && (event.detail & SWT.SELECTED) != 0 && event.widget instanceof Control
           && !((Control) event.widget).isFocusControl();
    }
}
