package nortania;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * What all windows share for the display; their fonts come from UiExecutor.
 */
public final class DisplayResources {
	public static void init(@NotNull Display display) {
	}
}
