/*
 * Reads a named debug setting by handing each lookup straight to Environment.getProperty.
 */
package nortania;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Debug switches; the same as {@link Environment#getProperty(String, String)}.
 */
public final class DebugSettings {
    /**
     * A non-null default guarantees a non-null result.
     */
    @Contract("_, !null -> !null")
    @Nullable
    public static String get(@NotNull String name, @Nullable String defaultValue) {
        return Environment.getProperty(name, defaultValue);
    }
}
