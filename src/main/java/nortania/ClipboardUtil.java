package nortania;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Copies text to the system clipboard; see {@link Clipboard#copyText}.
 */
public final class ClipboardUtil {
    public static void copy(@NotNull String text, @NotNull Display display) {
        Clipboard.copyText(text, display);
    }
}
