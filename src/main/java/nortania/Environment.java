/*
 * Static helpers over System.getProperty: plain lookups with or without a default, and typed
 * readers that fall back to a default when a value is missing or malformed. getString also treats
 * an empty value as missing; getBoolean and getInt trim the value before parsing it.
 */
package nortania;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the program's switches from the Java system properties, for example
 * {@code -DexitRunningInstance=false} or {@code -DlicenseServerUrl=http://127.0.0.1:8080/}.
 */
public final class Environment {
    /**
     * Read once, when the class is initialised, so later changes to these properties are not seen.
     */
    public static final String USER_HOME = System.getProperty("user.home");
    public static final String USER_NAME = System.getProperty("user.name");

    @Nullable
    public static String getProperty(@NotNull String name) {
        return System.getProperty(name);
    }

    @Contract("_, !null -> !null")
    @Nullable
    public static String getProperty(@NotNull String name, @Nullable String defaultValue) {
        // The default applies only when the property is absent; an empty value is returned as it
        // is, unlike getString.
        return System.getProperty(name, defaultValue);
    }

    @Nullable
    public static String getSystemProperty(@NotNull String name) {
        return getProperty(name);
    }

    @Contract("_, !null -> !null")
    @Nullable
    public static String getString(@NotNull String name, @Nullable String defaultValue) {
        final String value = getProperty(name);
        // An empty value counts as missing, so -Dname= gives defaultValue here.
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    /** "true"/"false" (any case) count; any other value yields the default. */
    public static boolean getBoolean(@NotNull String name, boolean defaultValue) {
        final String value = getProperty(name);
        if (value == null) {
            return defaultValue;
        }
        // Trimming first lets " TRUE " count as true.
        if ("true".equalsIgnoreCase(value.trim())) {
            return true;
        }
        if ("false".equalsIgnoreCase(value.trim())) {
            return false;
        }
        return defaultValue;
    }

    public static boolean getBooleanProperty(@NotNull String name, boolean defaultValue) {
        return getBoolean(name, defaultValue);
    }

    /** An int value clamped to min..max; a missing or unparsable value yields the default. */
    public static int getInt(@NotNull String name, int min, int max, int defaultValue) {
        final String value = getProperty(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Clamps after parsing: with min 1 and max 10, "42" gives 10 and "-3" gives 1. "4.5"
            // or a number beyond the int range throws, which yields the default; the default
            // itself is returned unclamped.
            return Math.max(min, Math.min(max, Integer.parseInt(value.trim())));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
