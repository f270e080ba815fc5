package nortania;

import java.lang.reflect.AnnotatedType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A boolean setting, declared as {@code class X extends @SettingAnnotation(...) SettingDefinition}.
 * The value set for its key (a system property, see {@link Environment}) wins over the default.
 */
public abstract class SettingDefinition {
    private final SettingAnnotation annotation;

    protected SettingDefinition() {
        final AnnotatedType superclass = getClass().getAnnotatedSuperclass();
        annotation = Preconditions.checkNotNull(superclass.getAnnotation(SettingAnnotation.class));
    }

    @NotNull
    public String getKey() {
        return annotation.key();
    }

    public boolean getDefault() {
        return annotation.def();
    }

    /** The value set for the key, or null when none is set. */
    @Nullable
    public Boolean getConfiguredValue() {
        final String value = Environment.getProperty(getKey());
        if (value == null) {
            return null;
        }
        return Environment.getBoolean(getKey(), getDefault());
    }

    /** The value set for the key, else the declared default. */
    public boolean getValue() {
        return getValueOrDefault(getDefault());
    }

    /** The value set for the key, else the given default (for defaults that depend on the platform). */
    public boolean getValueOrDefault(boolean defaultValue) {
        final Boolean value = getConfiguredValue();
        return value != null ? value : defaultValue;
    }

    /** Same as {@link #getValueOrDefault(boolean)}. */
    public boolean get(boolean defaultValue) {
        return getValueOrDefault(defaultValue);
    }
}
