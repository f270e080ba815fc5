package nortania;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Hands out one {@link Logger2} per area name, backed by java.util.logging.
 */
public class LoggerFactory {
    private static final Map<String, Logger2> loggers = new ConcurrentHashMap<>();

    @NotNull
    public static Logger2 getLogger(@NotNull String name) {
        return loggers.computeIfAbsent(name, n -> new Logger2(Logger.getLogger(n)));
    }

    /** The root logger; handlers added to it receive the records of every area. */
    @NotNull
    public static Logger2 getRootLogger() {
        return getLogger("");
    }
}
