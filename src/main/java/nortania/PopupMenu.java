package nortania;

public class PopupMenu {
}
