/*
 * Reversed button order used by buildReversedBar, with one group break between the two sides and
 * no custom control or dangerous buttons. When right aligned, other and cancel buttons come before
 * the break and affirmation buttons after it; otherwise affirmation buttons come first, then the
 * break, then cancel and other buttons.
 */
package nortania;

class RightToLeftButtonLayout extends ButtonLayout {

   RightToLeftButtonLayout(final ButtonBar buttonBar) {
      super(buttonBar);
   }

   @Override
   public void layout(final TableGrid table) {
      if (buttonBar.isRightAligned()) {
         layoutButtons(buttonBar.otherButtons, table);
         layoutButtons(buttonBar.cancelButtons, table);
         beginGroup();
         layoutButtons(buttonBar.affirmationButtons, table);
      } else {
         layoutButtons(buttonBar.affirmationButtons, table);
         beginGroup();
         layoutButtons(buttonBar.cancelButtons, table);
         layoutButtons(buttonBar.otherButtons, table);
      }
   }
}
