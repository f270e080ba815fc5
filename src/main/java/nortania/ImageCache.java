package nortania;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The file type icons of one size.
 */
public final class ImageCache {
    public ImageCache(int size, @NotNull Display display) {
    }
}
