/*
 * Passes the condition to Preconditions.check; per the contract annotation, a false condition
 * makes the call fail.
 */
package nortania;

import org.jetbrains.annotations.Contract;

/**
 * Same as {@link Preconditions#check(boolean)}.
 */
public final class Check {
    @Contract("false -> fail")
    public static void isTrue(boolean condition) {
        Preconditions.check(condition);
    }
}
