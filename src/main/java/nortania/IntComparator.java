/*
 * Orders ints and dotted version strings. compareVersions splits both strings on dots and walks
 * the parts in pairs, stopping at the first pair that comparePart finds unequal. comparePart
 * compares the leading digit runs of the two parts as big integers, then the rest of each part as
 * text.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Comparisons of numbers and of dotted version strings.
 */
public final class IntComparator {
    public static int compare(int first, int second) {
        return Integer.compare(first, second);
    }

    /**
     * Compares versions part by part, numerically where both parts start with digits:
     * "4.965" &gt; "4.700", "16.02" &gt; "9.20", "9.20" &gt; "9".
     */
    public static int compareVersions(@NotNull String first, @NotNull String second) {
        final String[] firstParts = first.trim().split("[.]");
        final String[] secondParts = second.trim().split("[.]");
        // A version that runs out of parts first is the smaller one: "9" against "9.20" reaches i
        // = 1 with one part on the left and returns -1, and so does "9" against "9.0".
        for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++) {
            if (i >= firstParts.length) {
                return -1;
            }
            if (i >= secondParts.length) {
                return 1;
            }
            final int result = comparePart(firstParts[i], secondParts[i]);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    private static int comparePart(@NotNull String first, @NotNull String second) {
        final String firstDigits = leadingDigits(first);
        final String secondDigits = leadingDigits(second);
        if (!firstDigits.isEmpty() && !secondDigits.isEmpty()) {
            // BigInteger keeps digit runs of any length from overflowing and compares by value, so
            // "16" beats "9" where string order would not, and "02" equals "2".
            final int result = new java.math.BigInteger(firstDigits).compareTo(new java.math.BigInteger(secondDigits));
            if (result != 0) {
                return result;
            }
            // Equal numbers fall back to the text after the digits, so "3a" against "3b" compares
            // "a" with "b".
            return first.substring(firstDigits.length()).compareTo(second.substring(secondDigits.length()));
        }
        // If either part has no leading digit, the whole parts compare as plain strings.
        return first.compareTo(second);
    }

    @NotNull
    private static String leadingDigits(@NotNull String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return part.substring(0, end);
    }
}
