package com.miratra.nortania;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

import nortania.AppInfo;
import nortania.ErrorHandler;

/**
 * Gives the new display the program's version and sends failures of UI callbacks to the
 * error handler.
 */
final class DisplayInitializer {
	static void init(@NotNull Display display) {
		Display.setAppVersion(AppInfo.getInstance().getVersion());
		display.setRuntimeExceptionHandler(ErrorHandler::handle);
		display.setErrorHandler(ErrorHandler::handle);
	}
}
