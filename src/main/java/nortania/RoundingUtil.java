package nortania;

/**
 * Rounds to the nearest int, halves up.
 */
public final class RoundingUtil {
    public static int round(double value) {
        return (int) Math.round(value);
    }
}
