/*
 * Composite whose preferred size is always the width and height of the rectangle it was built
 * with, whatever the hints or children; MessageType uses it to reserve room for an icon it paints
 * itself.
 */
package nortania;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

class FixedSizeComposite extends Composite {

   final Rectangle bounds;
   final MessageType type;

   FixedSizeComposite(final MessageType type, final Composite parent, final int style, final Rectangle bounds) {
      super(parent, style);
      this.type = type;
      this.bounds = bounds;
   }

   @Override
   public Point computeSize(final int wHint, final int hHint, final boolean changed) {
      return new Point(bounds.width, bounds.height);
   }
}
