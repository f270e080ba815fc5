package nortania;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * "open" from a second start without paths: brings the newest file manager window to the front,
 * or opens the main window again when it is hidden.
 */
public final class OpenCommand implements CommandServer.Handler {
	public static final String COMMAND = "open";

	private final FileManagerWindow mainWindow;

	public OpenCommand(@NotNull FileManagerWindow mainWindow) {
		this.mainWindow = mainWindow;
	}

	@NotNull
	@Override
	public String getCommand() {
		return COMMAND;
	}

	@NotNull
	@Override
	public String handle(@NotNull List<String> arguments) {
		final Object done = SwtBootstrap.evaluateSync(() -> {
			final List<FileManagerWindow> windows = FileManagerWindow.getWindows();
			for (int i = windows.size() - 1; i >= 0; i--) {
				final Shell shell = windows.get(i).getShell();
				if (!shell.isDisposed() && shell.isVisible()) {
					shell.setMinimized(false);
					shell.forceActive();
					return Boolean.TRUE;
				}
			}
			if (!mainWindow.getShell().isDisposed()) {
				mainWindow.open();
				return Boolean.TRUE;
			}
			return Boolean.FALSE;
		}, null);
		return Boolean.TRUE.equals(done) ? CommandServer.OK : "no window to open";
	}
}
