package nortania;

public class PopupPosition {
}
