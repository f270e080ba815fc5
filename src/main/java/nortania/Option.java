package nortania;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares an int option on the supertype of an {@link OptionKey} subclass: its key (also the
 * system property that overrides it), default, whether a change needs a restart, and description.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE_USE)
public @interface Option {
    String key();

    int def();

    boolean needsRestart() default true;

    String desc() default "";
}
