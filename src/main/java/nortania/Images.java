package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.Nullable;

/**
 * The platform's message icons. They belong to the display and are never disposed by callers;
 * null without a display.
 */
public final class Images {
   @Nullable
   public static Image error() {
      return getSystemImage(SWT.ICON_ERROR);
   }

   @Nullable
   public static Image info() {
      return getSystemImage(SWT.ICON_INFORMATION);
   }

   @Nullable
   public static Image question() {
      return getSystemImage(SWT.ICON_QUESTION);
   }

   /**
    * There is no platform success icon; the information icon stands for it.
    */
   @Nullable
   public static Image success() {
      return getSystemImage(SWT.ICON_INFORMATION);
   }

   @Nullable
   public static Image warning() {
      return getSystemImage(SWT.ICON_WARNING);
   }

   /**
    * Same as {@link #error()}.
    */
   @Nullable
   public static Image getErrorImage() {
      return error();
   }

   @Nullable
   private static Image getSystemImage(final int id) {
      return (Image) SwtBootstrap.evaluateSync(() -> Display.getCurrent().getSystemImage(id), null);
   }
}
