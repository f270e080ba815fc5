package nortania;

/**
 * The message types under their dialog names.
 */
public final class DialogKind {
   public static final MessageType WARNING = MessageDialog.WARNING;
}
