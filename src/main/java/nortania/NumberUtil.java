package nortania;

/**
 * Same as {@link Integer#compare(int, int)}.
 */
public final class NumberUtil {
    public static int compare(int first, int second) {
        return Integer.compare(first, second);
    }
}
