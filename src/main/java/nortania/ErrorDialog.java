/*
 * A static entry point that hands its arguments unchanged to ApplicationImages.showError.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows an error message box; see {@link ApplicationImages#showError}.
 */
public final class ErrorDialog {
    public static void show(@NotNull String title, @NotNull String text, @Nullable String details, boolean appModal, @NotNull DialogOptions options) {
        ApplicationImages.showError(title, text, details, appModal, options);
    }
}
