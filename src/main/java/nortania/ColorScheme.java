package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The colors of the file manager's lists, taken from the system colors so that they follow the
 * theme.
 */
public final class ColorScheme {
    private final Display display;

    public ColorScheme(@NotNull Display display) {
        this.display = display;
    }

    @NotNull
    public Color getForeground() {
        return display.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
    }

    @NotNull
    public Color getBackground() {
        return display.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
    }

    /**
     * For hidden entries and other secondary text.
     */
    @NotNull
    public Color getDimmedForeground() {
        return display.getSystemColor(SWT.COLOR_WIDGET_DISABLED_FOREGROUND);
    }

    /**
     * For warnings, such as entries that are about to be deleted.
     */
    @NotNull
    public Color getWarningForeground() {
        return display.getSystemColor(SWT.COLOR_RED);
    }
}
