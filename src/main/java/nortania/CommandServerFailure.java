package nortania;

/**
 * Tells the user that the command server could not be started, so a second start cannot hand its
 * files to this instance.
 */
public final class CommandServerFailure {
	public static void report() {
		ApplicationImages.showError(UiStrings.getDisplayName(), "The command server could not be started.",
			"Another start of " + UiStrings.getDisplayName() + " will not be able to pass its files to this instance. See the log file for details.",
			false, SwtBootstrap.getAppState().getDialogOptions());
	}
}
