package nortania;

import java.lang.reflect.AnnotatedType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An int option, declared as {@code class X extends @Option(...) OptionKey}. The value set for its
 * key (a system property, see {@link Environment}) wins over the default.
 */
public abstract class OptionKey {
    private final Option annotation;

    protected OptionKey() {
        final AnnotatedType superclass = getClass().getAnnotatedSuperclass();
        annotation = Preconditions.checkNotNull(superclass.getAnnotation(Option.class));
    }

    @NotNull
    public String getKey() {
        return annotation.key();
    }

    public int getDefault() {
        return annotation.def();
    }

    /** The value set for the key, or null when none is set or it is not a number. */
    @Nullable
    public Integer getConfiguredValue() {
        final String value = Environment.getProperty(getKey());
        if (value == null) {
            return null;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The value set for the key, else the declared default. */
    public int getValue() {
        return getValueOrDefault(getDefault());
    }

    public int getValueOrDefault(int defaultValue) {
        final Integer value = getConfiguredValue();
        return value != null ? value : defaultValue;
    }
}
