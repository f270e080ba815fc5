/*
 * Supplies fixed strings for the bug report option; the message takes the display name and
 * recipient from UiStrings.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the bug report configuration dialog.
 */
public final class BugReportTexts {
	@NotNull
	public static String getOptionKey() {
		return "bugReport.sendAutomatically";
	}

	@NotNull
	public static String getOptionLabel() {
		return "Send bug reports automatically";
	}

	@NotNull
	public static String getMessage() {
		// Built anew on each call from UiStrings rather than kept in a constant.
		return "When " + UiStrings.getDisplayName() + " runs into an internal error, it can send a bug report with the error's details"
			+ " and the log to " + UiStrings.getBugReportRecipient() + ", so that the error can be fixed.\n\n"
			+ "The report holds no file contents.";
	}
}
