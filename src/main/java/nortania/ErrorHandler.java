package nortania;

import java.io.File;
import java.util.logging.Handler;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

import com.miratra.nortania.LogFileHandler;

/**
 * Reports an unexpected throwable: it goes to the log as an error, where the log handlers (log
 * file, bug reporter) pick it up. Once the log file is open, the internal-error dialog names it;
 * a background thread waits until the dialog is closed, and errors while it is open are only
 * logged.
 */
public final class ErrorHandler {
    private static final NamedLogger LOG = LoggerFactory.getLogger("error");
    private static boolean showing;

    public static void handle(@NotNull Throwable throwable) {
        LOG.error("Unexpected error: " + throwable, throwable);
        for (Handler handler : Logger.getLogger("").getHandlers()) {
            final File logFile = handler instanceof LogFileHandler ? ((LogFileHandler) handler).getFile() : null;
            if (logFile != null) {
                SwtBootstrap.syncExec(() -> showDialog(throwable, logFile));
                return;
            }
        }
    }

    private static void showDialog(Throwable throwable, File logFile) {
        if (showing) {
            return;
        }
        showing = true;
        try {
            new FilePathDialog(UiStrings.getDisplayName(), "An internal error occurred: " + throwable,
                "The details are in the log file below. Please send it to " + UiStrings.getSupportEmail() + ".", logFile, true,
                SwtBootstrap.getAppState().getDialogOptions()).open();
        } finally {
            showing = false;
        }
    }
}
