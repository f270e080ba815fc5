/*
 * Lets a one-method path test stand wherever a Predicate of Path is expected; test forwards to
 * matches.
 */
package nortania;

import java.nio.file.Path;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * A test on paths.
 */
@FunctionalInterface
public interface PathFilter extends Predicate<Path> {
    boolean matches(@NotNull Path path);

    @Override
    default boolean test(Path path) {
        return matches(path);
    }
}
