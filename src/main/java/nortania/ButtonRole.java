package nortania;

/**
 * Decides which list of the ButtonBar a control is filed under, and so its place in the bar.
 */
public enum ButtonRole {
   AFFIRMATION,
   /**
    * Kept apart from AFFIRMATION. It cannot be used with buildReversedBar.
    */
   AFFIRMATION_DANGEROUS,
   /**
    * The button aborts the dialog action.
    */
   CANCEL,
   OTHER;

}
