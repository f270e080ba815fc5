package nortania;

public class KeyMap {
}
