package nortania;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Spacing of dialogs in unscaled pixels; spacingFor gives the margins scaled for a composite.
 */
public final class DialogMetrics {
   private static final DialogMetrics INSTANCE = new DialogMetrics();

   @NotNull
   public static DialogMetrics get() {
      return INSTANCE;
   }

   private DialogMetrics() {
   }

   /**
    * Between two neighbouring buttons.
    */
   public int getButtonSpacing() {
      return 6;
   }

   /**
    * Between the icon and the message.
    */
   public int getGap() {
      return 12;
   }

   /**
    * Between the message area and the button bar.
    */
   public int getSpacingUnit() {
      return 10;
   }

   /**
    * The dialog margins scaled for the composite.
    */
   @NotNull
   public MetricsSpacing spacingFor(@NotNull final Composite composite) {
      final int scale = Clipboard.getScaleFactor(composite);
      return new MetricsSpacing(12 * scale, 12 * scale, 12 * scale, 12 * scale);
   }
}
