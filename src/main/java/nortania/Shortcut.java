package nortania;

public class Shortcut {
}
