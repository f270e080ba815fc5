package nortania;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Message dialog with a row of labeled buttons; open() returns the index of the pressed one, -1
 * when the window was closed.
 */
public class ButtonDialog extends MessageDialog {
   private final List<String> labels;
   private final int defaultIndex;

   public ButtonDialog(@NotNull final MessageType type, @NotNull final String title, @NotNull final String text, @Nullable final String details, @NotNull final List<String> labels, final int defaultIndex, @NotNull final DialogOptions options) {
      super(type, title, text, details, options);
      this.labels = new ArrayList<>(labels);
      this.defaultIndex = defaultIndex;
   }

   /**
    * With appModal the dialog blocks every window of the application, otherwise only its parent.
    */
   ButtonDialog(final boolean appModal, @NotNull final MessageType type, @NotNull final String title, @NotNull final String text, @Nullable final String details, @NotNull final List<String> labels, final int defaultIndex, @NotNull final DialogOptions options) {
      super(SWT.BORDER | SWT.CLOSE | SWT.TITLE | (PlatformFlags.resizable ? SWT.RESIZE : 0) | (appModal ? SWT.APPLICATION_MODAL : SWT.PRIMARY_MODAL), type, title, text, details, options);
      this.labels = new ArrayList<>(labels);
      this.defaultIndex = defaultIndex;
   }

   /**
    * Appends a button; its index is the number of buttons before it.
    */
   void appendButton(@NotNull final String label) {
      labels.add(label);
   }

   @Override
   protected @Nullable Button createButton(@NotNull final ButtonBar buttonBar, @NotNull final ButtonCollector collector) {
      Button defaultButton = null;
      for (int index = 0; index < labels.size(); index++) {
         final Button button = addButton(labels.get(index), index, ButtonRole.AFFIRMATION, buttonBar, collector);
         if (index == defaultIndex) {
            defaultButton = button;
         }
      }
      return defaultButton;
   }
}
