package com.miratra.nortania;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

import nortania.AppInfo;
import nortania.ApplicationImages;
import nortania.DialogOptions;
import nortania.StoredFlag;
import nortania.UiStrings;

/**
 * Windows only: after the session opened, tells once per version that this version is now in
 * use, in front of the main window.
 */
final class StartupNotice {
	private final Display display;
	private final Session session;

	StartupNotice(@NotNull NortaNiaApp app, @NotNull Display display, @NotNull Session session) {
		this.display = display;
		this.session = session;
	}

	void show() {
		final String version = AppInfo.getInstance().getVersion();
		final StoredFlag shown = new StoredFlag("startupNotice." + version, "Startup notice shown", false);
		if (shown.get() || display.isDisposed()) {
			return;
		}
		shown.set(true);
		ApplicationImages.showMessage(UiStrings.getDisplayName(), UiStrings.getDisplayName() + " " + version + " is ready.",
			"Your settings are kept in the settings folder of this version.", false,
			new DialogOptions(session.getMainWindow().getShell()));
	}
}
