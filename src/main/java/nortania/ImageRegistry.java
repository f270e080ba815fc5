package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The bundled images (/nortania/images/NAME.png), loaded once on the UI thread and disposed with
 * the display.
 */
public final class ImageRegistry {
	private static final Map<String, Image> images = new HashMap<>();

	/**
	 * The splash image; it can be had before {@link #load()}.
	 */
	@Nullable
	public static Image getSplashImage() {
		return get("splash");
	}

	/**
	 * Loads the images needed at start: the splash and the application icons.
	 */
	public static void load() {
		get("splash");
		ApplicationImages.getAll();
	}

	/**
	 * The image of that name, or null when it is not bundled or there is no display on this
	 * thread.
	 */
	@Nullable
	public static synchronized Image get(@NotNull String name) {
		final Image cached = images.get(name);
		if (cached != null && !cached.isDisposed()) {
			return cached;
		}

		final Display display = Display.getCurrent();
		if (display == null) {
			return null;
		}
		try (InputStream stream = ImageRegistry.class.getResourceAsStream("/nortania/images/" + name + ".png")) {
			if (stream == null) {
				LoggerFactory.getLogger("gui.images").warn("Image " + name + " not found");
				return null;
			}
			final Image image = new Image(display, stream);
			if (images.isEmpty()) {
				display.disposeExec(ImageRegistry::dispose);
			}
			images.put(name, image);
			return image;
		}
		catch (IOException | RuntimeException e) {
			LoggerFactory.getLogger("gui.images").warn("Could not load image " + name, e);
			return null;
		}
	}

	private static synchronized void dispose() {
		for (Image image : images.values()) {
			image.dispose();
		}
		images.clear();
	}
}
