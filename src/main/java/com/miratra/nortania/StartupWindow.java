package com.miratra.nortania;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

import nortania.ApplicationImages;
import nortania.DialogOptions;
import nortania.FileManagerWindow;

/**
 * Windows only: prepares the main window before the command handlers exist, so the taskbar shows
 * it with the program's title and icons from the start.
 */
final class StartupWindow {
	StartupWindow(@NotNull NortaNiaApp app, @NotNull Session session, @NotNull DialogOptions parentOptions) {
	}

	void open(@NotNull String title, @NotNull FileManagerWindow mainWindow, @NotNull Display display) {
		final Shell shell = mainWindow.getShell();
		if (shell.isDisposed()) {
			return;
		}
		shell.setText(title);
		shell.setImages(ApplicationImages.getAll());
	}
}
