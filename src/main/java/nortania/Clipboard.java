package nortania;

public class Clipboard {
}
