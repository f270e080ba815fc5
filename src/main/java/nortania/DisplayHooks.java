package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Display-wide listeners: the system's "quit" request (the application menu on macOS) closes the
 * open windows first, and system setting changes (theme, fonts) are logged.
 */
public final class DisplayHooks {
	public static void install(@NotNull Display display) {
		final NamedLogger logger = LoggerFactory.getLogger("gui.swt");
		display.addListener(SWT.Close, event -> {
			for (org.eclipse.swt.widgets.Shell shell : display.getShells()) {
				if (!shell.isDisposed() && shell.getParent() == null) {
					shell.close();
				}
			}
			event.doit = display.getShells().length == 0;
		});
		display.addListener(SWT.Settings, event -> logger.info("system settings changed"));
	}
}
