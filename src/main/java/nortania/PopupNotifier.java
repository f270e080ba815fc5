package nortania;

public class PopupNotifier {
}
