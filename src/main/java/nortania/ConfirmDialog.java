/*
 * Asks the user to confirm one action with two buttons whose ids are OK and CANCEL. createButton
 * adds the action's button first, with the dangerous affirmation role when dangerous is set, then
 * Cancel. It returns the one of the two that becomes the default.
 */
package nortania;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks to go ahead with one action: its button returns 0, Cancel (like closing) -1. For a dangerous
 * action Cancel is the default button, otherwise the action is.
 */
public final class ConfirmDialog extends MessageDialog {
   public static final int OK = 0;
   public static final int CANCEL = -1;

   private final String okLabel;
   private final boolean dangerous;

   public ConfirmDialog(@NotNull final String title, @NotNull final String text, @Nullable final String details, @NotNull final String okLabel, final boolean dangerous, @NotNull final DialogOptions options) {
      // Without an explicit message type, the dialog is shown as a question.
      this(MessageDialog.QUESTION, title, text, details, okLabel, dangerous, options);
   }

   public ConfirmDialog(@NotNull final MessageType type, @NotNull final String title, @NotNull final String text, @Nullable final String details, @NotNull final String okLabel, final boolean dangerous, @NotNull final DialogOptions options) {
      super(type, title, text, details, options);
      this.okLabel = okLabel;
      this.dangerous = dangerous;
   }

   @Override
   protected @Nullable Button createButton(@NotNull final ButtonBar buttonBar, @NotNull final ButtonCollector collector) {
      final Button okButton = addButton(okLabel, OK, dangerous ? ButtonRole.AFFIRMATION_DANGEROUS : ButtonRole.AFFIRMATION, buttonBar, collector);
      final Button cancelButton = addButton(Messages.getCancel(), CANCEL, ButtonRole.CANCEL, buttonBar, collector);
      return dangerous ? cancelButton : okButton;
   }
}
