package nortania;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Question dialog whose buttons the caller adds; the first one is the default.
 */
public final class ChoiceDialog extends ButtonDialog {

   private ChoiceDialog(final boolean appModal, @NotNull final String title, @NotNull final String text, @Nullable final String details, @NotNull final DialogOptions options) {
      super(appModal, MessageDialog.QUESTION, title, text, details, Collections.emptyList(), 0, options);
   }

   /**
    * With appModal the dialog blocks every window of the application, otherwise only its parent.
    */
   @NotNull
   public static ChoiceDialog create(@NotNull final String title, @NotNull final String text, @Nullable final String details, final boolean appModal, @NotNull final DialogOptions options) {
      return new ChoiceDialog(appModal, title, text, details, options);
   }

   /**
    * Adds a button; open() returns its index when it is pressed.
    */
   public void addButton(@NotNull final String label) {
      appendButton(label);
   }
}
