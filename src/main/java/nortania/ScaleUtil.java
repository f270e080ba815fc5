package nortania;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The UI scale factor; see {@link Clipboard#getScaleFactor}.
 */
public final class ScaleUtil {
    public static int getScale(@NotNull Composite composite) {
        return Clipboard.getScaleFactor(composite);
    }
}
