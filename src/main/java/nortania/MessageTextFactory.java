package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * Creates the text controls of message dialogs: wrapping message labels and the selectable
 * details text.
 */
public final class MessageTextFactory {
   /**
    * A message label at its natural size.
    */
   @NotNull
   public static Control create(@NotNull final String text, @NotNull final Font font, @NotNull final Composite parent) {
      final Label label = new Label(parent, SWT.WRAP);
      label.setFont(font);
      label.setText(text);
      return label;
   }

   /**
    * A message label that wraps at maxWidth pixels.
    */
   @NotNull
   public static Control create(@NotNull final String text, @NotNull final Font font, final int maxWidth, @NotNull final Composite parent) {
      final Control label = create(text, font, parent);
      final Point natural = label.computeSize(SWT.DEFAULT, SWT.DEFAULT);
      if (natural.x > maxWidth) {
         LayoutUtil.setSizeHint(label, label.computeSize(maxWidth, SWT.DEFAULT));
      }
      return label;
   }

   /**
    * The details as read-only, selectable text inside scrolled. The width the details want, at
    * most maxWidth, is written to detailsWidth[0].
    */
   @NotNull
   public static Control create(@NotNull final String details, @NotNull final Font font, final int maxWidth, @NotNull final int[] detailsWidth, @NotNull final ScrolledComposite scrolled) {
      final Text text = new Text(scrolled, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
      text.setFont(font);
      text.setText(details);
      detailsWidth[0] = Math.min(measureWidth(details, text) + text.computeTrim(0, 0, 0, 0).width, maxWidth);
      return text;
   }

   /**
    * Like the plain details, headed by a line that names the file.
    */
   @NotNull
   public static Control create(@NotNull final String details, @NotNull final Font font, final int maxWidth, @NotNull final int[] detailsWidth, @NotNull final ScrolledComposite scrolled, @NotNull final com.miratra.q.io.Q file, @NotNull final FileInfo fileInfo) {
      final Control text = create(fileInfo.describe() + "\n\n" + details, font, maxWidth, detailsWidth, scrolled);
      text.setToolTipText(String.valueOf(file));
      return text;
   }

   /**
    * Width of the longest line in the control's font.
    */
   private static int measureWidth(final String text, final Control control) {
      final GC gc = new GC(control);
      try {
         gc.setFont(control.getFont());
         int width = 0;
         for (final String line : text.split("\r?\n")) {
            width = Math.max(width, gc.textExtent(line).x);
         }
         return width;
      } finally {
         gc.dispose();
      }
   }
}
