package nortania;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Small text helpers: hex digits, byte sizes, splitting and empty checks.
 */
public final class Hex {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();
    private static final String[] SIZE_UNITS = {"KB", "MB", "GB", "TB", "PB", "EB"};

    /** Appends the byte as unsigned upper-case hex, left-padded with zeros to the width. */
    public static void appendPadded(byte value, int width, @NotNull StringBuilder builder) {
        appendPadded(value & 0xFFL, width, builder);
    }

    /** Appends the value as upper-case hex, left-padded with zeros to the width. */
    public static void appendPadded(long value, int width, @NotNull StringBuilder builder) {
        final String digits = Long.toHexString(value).toUpperCase();
        for (int i = digits.length(); i < width; i++) {
            builder.append('0');
        }
        builder.append(digits);
    }

    /** The bytes as hex, two digits each. */
    @NotNull
    public static String encode(@NotNull byte[] bytes, boolean upperCase) {
        final StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(DIGITS[(b >> 4) & 0xF]).append(DIGITS[b & 0xF]);
        }
        final String result = builder.toString();
        return upperCase ? result : result.toLowerCase();
    }

    /** The trimmed message, or null when there is none. */
    @Nullable
    public static String trimToNull(@Nullable String message) {
        if (message == null) {
            return null;
        }
        final String trimmed = message.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /** Appends a byte size such as "512 B", "1.5 KB" or "12.3 GB" (1 KB = 1024 bytes). */
    public static void formatSize(long size, @NotNull Formatter formatter) {
        if (size < 1024) {
            formatter.format("%d B", size);
            return;
        }
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        formatter.format("%.1f %s", value, SIZE_UNITS[unit]);
    }

    @Contract("null -> true")
    public static boolean isEmpty(@Nullable String text) {
        return text == null || text.isEmpty();
    }

    @NotNull
    public static String nonNull(@Nullable String text) {
        return text != null ? text : "";
    }

    /**
     * Splits at every occurrence of the separator (taken literally).
     *
     * @param keepEmpty whether empty parts are kept
     */
    @NotNull
    public static List<String> split(@NotNull String text, @NotNull String separator, boolean keepEmpty) {
        final List<String> parts = new ArrayList<>();
        int start = 0;
        while (true) {
            final int index = separator.isEmpty() ? -1 : text.indexOf(separator, start);
            final String part = index < 0 ? text.substring(start) : text.substring(start, index);
            if (keepEmpty || !part.isEmpty()) {
                parts.add(part);
            }
            if (index < 0) {
                return parts;
            }
            start = index + separator.length();
        }
    }
}
