package nortania;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

import com.miratra.sc.application.DesktopSupport;

/**
 * Opens web pages in the user's browser.
 */
public final class BrowserLauncher {
	/**
	 * Opens the URL; a failure is logged.
	 */
	public static void open(@NotNull String url) {
		try {
			DesktopSupport.browse(url);
		}
		catch (IOException e) {
			LoggerFactory.getLogger("browser").error("Could not open " + url, e);
		}
	}

	/**
	 * Opens the product's home page (the homepageUrl property may point elsewhere); a failure is
	 * shown in a message box with the given title.
	 */
	public static void open(@NotNull DesktopSupport desktop, @NotNull String title, @NotNull DialogOptions dialogOptions) {
		open(desktop, Environment.getString("homepageUrl", "https://www.vendor.example/nortania"), title, dialogOptions);
	}

	/**
	 * Hands the URL (a web page or a mailto: address) to the desktop; a failure is shown in a
	 * message box with the given title.
	 */
	public static void open(@NotNull DesktopSupport desktop, @NotNull String url, @NotNull String title, @NotNull DialogOptions dialogOptions) {
		try {
			desktop.openUrl(url);
		}
		catch (IOException e) {
			ApplicationImages.showError(title, "The browser could not be opened.", "Please open " + url + " yourself.\n\n" + e.getMessage(), false, dialogOptions);
		}
	}
}
