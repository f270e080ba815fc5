package nortania;

public class Preferences {
}
