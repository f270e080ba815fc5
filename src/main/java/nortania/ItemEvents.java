package nortania;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * Questions about item paint events.
 */
public final class ItemEvents {
    /**
     * A selected cell is decorated only while its control has the focus.
     */
    public static boolean canDecorate(@NotNull Event event) {
        return event.widget instanceof Control && ((Control) event.widget).isFocusControl();
    }
}
