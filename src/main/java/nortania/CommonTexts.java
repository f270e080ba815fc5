package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Labels shared by several dialogs.
 */
public final class CommonTexts {
    @NotNull
    public static String getCaseSensitiveLabel() {
        return "Case sensitive";
    }
}
