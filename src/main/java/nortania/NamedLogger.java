package nortania;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A named logger: a thin layer over java.util.logging. debug maps to FINE, info to INFO, warn to
 * WARNING and error to SEVERE; d and e are the short forms of debug and error.
 */
public final class NamedLogger {
    private final Logger logger;

    NamedLogger(@NotNull Logger logger) {
        this.logger = logger;
    }

    public void debug(@Nullable String message) {
        log(Level.FINE, message, null);
    }

    public void debug(@Nullable String message, @Nullable Throwable throwable) {
        log(Level.FINE, message, throwable);
    }

    public void info(@Nullable String message) {
        log(Level.INFO, message, null);
    }

    public void info(@Nullable String message, @Nullable Throwable throwable) {
        log(Level.INFO, message, throwable);
    }

    public void warn(@Nullable String message) {
        log(Level.WARNING, message, null);
    }

    public void warn(@Nullable String message, @Nullable Throwable throwable) {
        log(Level.WARNING, message, throwable);
    }

    public void error(@Nullable String message) {
        log(Level.SEVERE, message, null);
    }

    public void error(@NotNull Throwable throwable) {
        log(Level.SEVERE, throwable.getMessage(), throwable);
    }

    public void error(@Nullable String message, @Nullable Throwable throwable) {
        log(Level.SEVERE, message, throwable);
    }

    /** Short form of {@link #debug(String)}. */
    public void d(@Nullable String message) {
        debug(message);
    }

    /** Short form of {@link #error(String)}. */
    public void e(@Nullable String message) {
        error(message);
    }

    /** Short form of {@link #error(String, Throwable)}. */
    public void e(@Nullable String message, @Nullable Throwable throwable) {
        error(message, throwable);
    }

    /** Adds a handler that receives the records of this logger and of its children. */
    public void addHandler(@NotNull Handler handler) {
        logger.addHandler(handler);
    }

    public void removeHandler(@NotNull Handler handler) {
        logger.removeHandler(handler);
    }

    private void log(@NotNull Level level, @Nullable String message, @Nullable Throwable throwable) {
        if (!logger.isLoggable(level)) {
            return;
        }
        if (throwable == null) {
            logger.log(level, message);
        } else {
            logger.log(level, message, throwable);
        }
    }
}
