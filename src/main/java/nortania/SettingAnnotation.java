package nortania;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares a boolean setting on the supertype of a {@link SettingDefinition} subclass: its key
 * (also the system property that overrides it), default and description.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE_USE)
public @interface SettingAnnotation {
    String key();

    boolean def();

    String desc() default "";
}
