package nortania;

public class Dialog {
}
