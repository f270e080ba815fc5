package nortania;

import java.io.File;
import java.io.IOException;
import java.util.logging.Handler;

import org.jetbrains.annotations.NotNull;

import com.miratra.nortania.LogFileHandler;

/**
 * Start steps that join the program's parts: the log file and the preferences that switch
 * process-wide behaviour.
 */
public final class AppSetup {
	public static final String LOG_FILE_NAME = "log.txt";

	/**
	 * Opens the log file in the settings directory and adds its handler to the root logger.
	 */
	public static void installLogHandler(@NotNull File settingsDir, @NotNull LogFileHandler handler) throws IOException {
		handler.open(new File(settingsDir, LOG_FILE_NAME));
		final java.util.logging.Logger root = java.util.logging.Logger.getLogger("");
		for (Handler existing : root.getHandlers()) {
			if (existing instanceof LogFileHandler) {
				root.removeHandler(existing);
				existing.close();
			}
		}
		root.addHandler(handler);
	}

	/**
	 * Applies what the preferences switch for the whole process: whether bug reports are sent.
	 */
	public static void applyPreferences(@NotNull Preferences preferences) {
		final Boolean sendBugReports = preferences.isSendBugReports();
		com.miratra.sc.application.BugReporter.setSendReports(sendBugReports != null && sendBugReports);
	}
}
