package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Reports an unexpected throwable: it goes to the log as an error, where the log handlers (log
 * file, bug reporter) pick it up.
 */
public final class ErrorHandler {
    private static final Logger2 LOG = LoggerFactory.getLogger("error");

    private ErrorHandler() {
    }

    public static void handle(@NotNull Throwable throwable) {
        LOG.error("Unexpected error: " + throwable, throwable);
    }
}
