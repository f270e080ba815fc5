package nortania;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Hands out one {@link NamedLogger} per area name, backed by java.util.logging.
 */
public class LoggerFactory {
    private static final Map<String, NamedLogger> loggers = new ConcurrentHashMap<>();

    @NotNull
    public static NamedLogger getLogger(@NotNull String name) {
        return loggers.computeIfAbsent(name, n -> new NamedLogger(Logger.getLogger(n)));
    }

    /** The root logger; handlers added to it receive the records of every area. */
    @NotNull
    public static NamedLogger getRootLogger() {
        return getLogger("");
    }
}
