package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * A boolean value under one key of a settings node, with a default.
 */
public final class BooleanSetting {
    private final String key;
    private final boolean defaultValue;
    private final PreferencesNode settings;

    public BooleanSetting(@NotNull String key, boolean defaultValue, @NotNull PreferencesNode settings) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.settings = settings;
    }

    public boolean get() {
        return settings.getBoolean(key, defaultValue);
    }

    public void set(boolean value) {
        settings.setBoolean(key, value);
    }
}
