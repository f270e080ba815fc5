package nortania;

class RightToLeftButtonLayout extends ButtonLayout {
   final ButtonBar buttonBar3;

   RightToLeftButtonLayout(final ButtonBar buttonBar) {
      super(buttonBar);
      buttonBar3 = buttonBar;
   }

   @Override
   public void layout(final TableGrid table) {
      if (buttonBar3.isRightAligned()) {
         layoutButtons(buttonBar3.otherButtons, table);
         layoutButtons(buttonBar3.cancelButtons, table);
         beginGroup();
         layoutButtons(buttonBar3.affirmationButtons, table);
      } else {
         layoutButtons(buttonBar3.affirmationButtons, table);
         beginGroup();
         layoutButtons(buttonBar3.cancelButtons, table);
         layoutButtons(buttonBar3.otherButtons, table);
      }
   }
}
