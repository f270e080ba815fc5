/*
 * A scrolled composite whose preferred size never exceeds half the display's width or height, so
 * that large content such as a message dialog's details scrolls inside it instead of stretching
 * the dialog; it also keeps the message dialog that created it.
 */
package nortania;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

class BoundedScrolledComposite extends ScrolledComposite {
   BoundedScrolledComposite(final MessageDialog dialog, final Composite container, final int style) {
      super(container, style);
      this.dialog = dialog;
   }

   // limits the preferred size to half of the display
   @Override
   public Point computeSize(final int wHint, final int hHint, final boolean changed) {
      final Point result = super.computeSize(wHint, hHint, changed);
      final Rectangle screenBounds = getDisplay().getBounds();
      // Each axis is clamped on its own: on a 1920x1080 display a 3000x400 preference becomes
      // 960x400.
      if (result.x > screenBounds.width / 2) {
         result.x = screenBounds.width / 2;
      }
      if (result.y > screenBounds.height / 2) {
         result.y = screenBounds.height / 2;
      }
      return result;
   }

   final MessageDialog dialog;
}
