package nortania;

public class PasteAction {
}
