/*
 * Builds the title, message and details of the expired-build warning from the program's display
 * name and from the build's version label and expiration days in AppInfo.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The warning shown when an expired build is started.
 */
public final class StartupBlockedTexts {
	@NotNull
	public static String getTitle() {
		return UiStrings.getDisplayName();
	}

	@NotNull
	public static String getMessage() {
		return "This build of " + UiStrings.getDisplayName() + " has expired.";
	}

	@NotNull
	public static String getDetails() {
		final AppInfo appInfo = AppInfo.getInstance();
		return "Build " + appInfo.getVersionLabel() + " could be used for " + appInfo.getExpirationDays()
			+ " days after it was built. Please install a current version.";
	}
}
