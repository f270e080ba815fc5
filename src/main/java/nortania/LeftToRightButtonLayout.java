/*
 * Places the bar's controls from left to right in role order. When right aligned, dangerous
 * buttons come before the custom control or group break, and cancel and affirmation buttons sit
 * together at the right; otherwise affirmation, dangerous and cancel buttons all follow the break
 * in that order.
 */
package nortania;

class LeftToRightButtonLayout extends ButtonLayout {

   LeftToRightButtonLayout(final ButtonBar buttonBar) {
      super(buttonBar);
   }

   @Override
   public void layout(final TableGrid table) {
      if (buttonBar.isRightAligned()) {
         layoutButtons(buttonBar.otherButtons, table);
         layoutButtons(buttonBar.dangerousButtons, table);
         layoutCustomControl(table);
         layoutButtons(buttonBar.cancelButtons, table);
         layoutButtons(buttonBar.affirmationButtons, table);
      } else {
         layoutButtons(buttonBar.otherButtons, table);
         layoutCustomControl(table);
         layoutButtons(buttonBar.affirmationButtons, table);
         layoutButtons(buttonBar.dangerousButtons, table);
         layoutButtons(buttonBar.cancelButtons, table);
      }
   }
}
