package nortania;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates message dialogs with a list of buttons.
 */
public final class ButtonDialogFactory {
   /**
    * open() on the result returns the index of the pressed button in buttons, -1 when the window
    * was closed. The button at defaultIndex is the default.
    */
   @NotNull
   public static ButtonDialog create(@NotNull final MessageType type, @NotNull final String title, @NotNull final String text, @Nullable final String details, @NotNull final List<String> buttons, final int defaultIndex, @NotNull final DialogOptions options) {
      return new ButtonDialog(type, title, text, details, buttons, defaultIndex, options);
   }
}
