/*
 * Forwards the empty check to Hex.isEmpty; the contract declares that null counts as empty.
 */
package nortania;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;

/**
 * Same as {@link Hex#isEmpty(String)}.
 */
public final class TextUtil {
    @Contract("null -> true")
    public static boolean isEmpty(@Nullable String text) {
        return Hex.isEmpty(text);
    }
}
