package nortania;

public class Settings {
}
