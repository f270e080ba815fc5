package nortania;

public class Preferences2 {
}
