package nortania;

public class ColorScheme {
}
