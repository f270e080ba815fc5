package nortania;

class LeftToRightButtonLayout extends ButtonLayout {
   final ButtonBar buttonBar2;

   LeftToRightButtonLayout(final ButtonBar buttonBar) {
      super(buttonBar);
      buttonBar2 = buttonBar;
   }

   @Override
   public void layout(final TableGrid table) {
      if (buttonBar2.isRightAligned()) {
         layoutButtons(buttonBar2.otherButtons, table);
         layoutButtons(buttonBar2.dangerousButtons, table);
         layoutCustomControl(table);
         layoutButtons(buttonBar2.cancelButtons, table);
         layoutButtons(buttonBar2.affirmationButtons, table);
      } else {
         layoutButtons(buttonBar2.otherButtons, table);
         layoutCustomControl(table);
         layoutButtons(buttonBar2.affirmationButtons, table);
         layoutButtons(buttonBar2.dangerousButtons, table);
         layoutButtons(buttonBar2.cancelButtons, table);
      }
   }
}
