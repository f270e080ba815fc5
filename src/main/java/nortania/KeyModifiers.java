package nortania;

public class KeyModifiers {
}
