package nortania;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Fonts shared by all windows, created once for the display and disposed with it.
 */
public final class DisplayResources {
	private static Font boldFont;
	private static Font monospaceFont;

	private DisplayResources() {
	}

	public static void init(@NotNull Display display) {
		final FontData[] system = display.getSystemFont().getFontData();
		final FontData[] bold = new FontData[system.length];
		for (int i = 0; i < system.length; i++) {
			bold[i] = new FontData(system[i].getName(), system[i].getHeight(), system[i].getStyle() | org.eclipse.swt.SWT.BOLD);
		}
		boldFont = new Font(display, bold);
		monospaceFont = new Font(display, FeatureFlags.isWindows() ? "Consolas" : FeatureFlags.isMac() ? "Menlo" : "Monospace",
			system.length > 0 ? system[0].getHeight() : 10, org.eclipse.swt.SWT.NORMAL);
		display.disposeExec(() -> {
			boldFont.dispose();
			monospaceFont.dispose();
		});
	}

	@NotNull
	public static Font getBoldFont() {
		return boldFont;
	}

	@NotNull
	public static Font getMonospaceFont() {
		return monospaceFont;
	}
}
