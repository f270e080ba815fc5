/*
 * Base for the strategies that place a button bar's controls in one row of a TableGrid, from left
 * to right in the order a subclass calls layoutButtons, layoutCustomControl and beginGroup.
 * Between neighbouring controls it adds a fixed spacing column; after beginGroup, or where no
 * custom control is set, it adds one stretching fill column instead, which pushes the groups
 * apart. Each visited button is recorded so that applyTabOrder, called after layout, can set the
 * composite's tab list in placement order.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

abstract class ButtonLayout {
   private final DialogMetrics metrics;

   /**
    * Buttons in the order they were placed; this becomes the composite's tab list.
    */
   private final List tabOrder;
   private final int buttonMinWidth;
   private final SpacingSpec buttonSpacing;
   /**
    * False only before anything is placed or any group begins, so the first control gets no
    * leading spacing column.
    */
   private boolean laidOut;
   /**
    * When set, the next button is preceded by a fill column with a minimum of spacingSize instead
    * of the fixed spacing column.
    */
   private boolean pendingSpacing;
   private int spacingSize;
   /**
    * Becomes true once any button is placed; a group break after buttons keeps a minimum width,
    * while one at the very start collapses to 0.
    */
   private boolean groupSpacing;

   final ButtonBar buttonBar;

   protected abstract void layout(TableGrid table);

   protected ButtonLayout(final ButtonBar buttonBar) {
      this.buttonBar = buttonBar;
      this.tabOrder = new ArrayList();
      if (FeatureFlags.usesMacDialogStyle()) {
         this.buttonMinWidth = 80;
         this.buttonSpacing = null;
      } else {
         this.buttonMinWidth = 80;
         this.buttonSpacing = null;
      }
      metrics = DialogMetrics.get();
   }

   /**
    * Starts a new group, for example button spacing 6 gives a fill minimum of 6 after earlier
    * buttons, or 0 when none were placed; the value is scaled when the next button is placed.
    */
   protected final void beginGroup() {
      laidOut = true;
      pendingSpacing = true;
      spacingSize = groupSpacing ? metrics.getButtonSpacing() : 0;
   }

   protected final void layoutCustomControl(final TableGrid table) {
      // A custom control takes the stretching column itself, after a scaled spacing column if the
      // table already has a column, and the next button then gets only the fixed spacing. Without
      // one, this acts like beginGroup with a fixed minimum of 24 in place of the metric spacing.
      if (buttonBar.lastControl != null) {
         if (table.lastColumnIndex() >= 0) {
            table.addColumn(metrics.getButtonSpacing() * Clipboard.getScaleFactor(buttonBar.buttonComposite));
         }
         table.addControl(buttonBar.lastControl, 0, table.addFillColumn(), false, true, false, true);
         laidOut = true;
         pendingSpacing = false;
      } else {
         laidOut = true;
         pendingSpacing = true;
         spacingSize = groupSpacing ? 24 : 0;
      }
   }

   protected final void layoutButtons(final List buttons, final TableGrid table) {
      if (buttons == null) {
         return;
      }
      // Metric spacing and minimum widths are multiplied by this factor, for example 80 becomes
      // 160 at factor 2.
      final int scaleFactor = Clipboard.getScaleFactor(buttonBar.buttonComposite);
      for (final Control control : (List<Control>) buttons) {
         tabOrder.add(control);
         // The first control of the row gets no column before it; later ones get either the
         // pending fill column or the fixed spacing column.
         if (laidOut) {
            if (pendingSpacing) {
               table.addFillColumn(spacingSize * scaleFactor);
               pendingSpacing = false;
            } else {
               table.addColumn(metrics.getButtonSpacing() * scaleFactor);
            }
         }
         // Only push buttons get the 80-unit minimum width, scaled; other controls such as links
         // get 0.
         final boolean isPushButton = control instanceof Button && (control.getStyle() & SWT.PUSH) != 0;
         final int minWidth = isPushButton
            ? buttonMinWidth * scaleFactor
            : 0;
         final int columnIndex = table.addMinColumn(minWidth, buttonSpacing);
         table.addControl(control, 0, columnIndex, isPushButton, true, isPushButton, true);
         groupSpacing = true;
         laidOut = true;
      }
   }

   protected void applyTabOrder(final TableGrid table) {
      // A group break still pending after the last control adds its fill column with minimum 0, so
      // the row still gets its stretching column.
      if (laidOut && pendingSpacing) {
         table.addFillColumn(0);
      }
      // Only buttons passed to layoutButtons are in this list; the custom control is not.
      buttonBar.buttonComposite.setTabList((Control[]) tabOrder.toArray(new Control[tabOrder.size()]));
   }
}
