package nortania;

import org.jetbrains.annotations.Nullable;

/**
 * An unchecked exception for states that cannot happen unless the program has a bug.
 */
public class InternalException extends RuntimeException {
    public InternalException() {
    }

    public InternalException(@Nullable String message) {
        super(message);
    }
}
