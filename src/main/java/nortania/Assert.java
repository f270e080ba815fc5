/*
 * Delegates boolean assertions to Preconditions.
 */
package nortania;

import org.jetbrains.annotations.Contract;

/**
 * Same as {@link Preconditions#check(boolean)}.
 */
public final class Assert {
    /**
     * Analyzers treat a false argument as a call that never returns normally.
     */
    @Contract("false -> fail")
    public static void isTrue(boolean condition) {
        Preconditions.check(condition);
    }
}
