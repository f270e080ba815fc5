package nortania;

/**
 * Where PopupNotifier places its popup relative to the control it is shown for.
 */
public enum PopupPosition {
    /**
     * Centered horizontally, in the middle of the control's lower half.
     */
    BOTTOM_HALF
}
