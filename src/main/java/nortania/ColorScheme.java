package nortania;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The colors of the file manager's lists.
 */
public final class ColorScheme {
    public ColorScheme(@NotNull Display display) {
    }
}
