package nortania;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks of conditions that hold unless the program has a bug; a failed check throws
 * {@link InternalException}.
 */
public final class Preconditions {
    @Contract("false -> fail")
    public static void check(boolean condition) {
        if (!condition) {
            throw new InternalException("Check failed");
        }
    }

    /** Returns the value after checking that it is not null. */
    @Contract("null -> fail; _ -> param1")
    @NotNull
    public static <T> T check(@Nullable T value) {
        return checkNotNull(value);
    }

    @Contract("false -> fail")
    public static void checkTrue(boolean condition) {
        check(condition);
    }

    @Contract("false -> fail")
    public static void assertTrue(boolean condition) {
        check(condition);
    }

    @Contract("false -> fail")
    public static void checkState(boolean condition) {
        if (!condition) {
            throw new InternalException("Illegal state");
        }
    }

    @Contract("null -> fail; _ -> param1")
    @NotNull
    public static <T> T checkNotNull(@Nullable T value) {
        if (value == null) {
            throw new InternalException("Unexpected null value");
        }
        return value;
    }

    @Contract("null -> fail; _ -> param1")
    @NotNull
    public static <T> T notNull(@Nullable T value) {
        return checkNotNull(value);
    }

    /** An exception nobody expected: see {@link ErrorHandler#handle(Throwable)}. */
    public static void handleException(@NotNull Throwable exception) {
        ErrorHandler.handle(exception);
    }
}
