package nortania;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * File type icons of one size, by extension, created once and disposed with the display.
 */
public final class ImageCache {
    private final int size;
    private final Display display;
    private final Map<String, Image> images = new HashMap<>();

    public ImageCache(int size, @NotNull Display display) {
        this.size = size;
        this.display = display;
        display.disposeExec(this::dispose);
    }

    public int getSize() {
        return size;
    }

    /**
     * The icon the desktop shows for files with this extension (e.g. ".txt"), or null.
     */
    @Nullable
    public synchronized Image getIcon(@NotNull String extension) {
        if (images.containsKey(extension)) {
            return images.get(extension);
        }
        Image image = null;
        final Program program = Program.findProgram(extension);
        final ImageData data = program != null ? program.getImageData() : null;
        if (data != null && !display.isDisposed()) {
            image = new Image(display, data.width == size && data.height == size ? data : data.scaledTo(size, size));
        }
        images.put(extension, image);
        return image;
    }

    private synchronized void dispose() {
        for (Image image : images.values()) {
            if (image != null) {
                image.dispose();
            }
        }
        images.clear();
    }
}
