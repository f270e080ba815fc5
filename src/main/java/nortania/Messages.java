package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Common labels and message helpers. The program has one language, so texts pass through as
 * they are.
 */
public final class Messages {
    @NotNull
    public static String getCancel() {
        return "Cancel";
    }

    @NotNull
    public static String getCloseLabel() {
        return "Close";
    }

    @NotNull
    public static String addLabel() {
        return "Add";
    }

    @NotNull
    public static String editLabel() {
        return "Edit";
    }

    /**
     * The text in the program's language.
     */
    @NotNull
    public static String translate(@NotNull String text) {
        return text;
    }

    /**
     * The text for a label: a single '&amp;' would mark a mnemonic there, so it is doubled.
     */
    @NotNull
    public static String format(@NotNull String text) {
        return text.replace("&", "&&");
    }

    /**
     * The label of a menu item that asks for more input before it acts.
     */
    @NotNull
    public static String menuLabel(@NotNull String label) {
        return label + "...";
    }
}
