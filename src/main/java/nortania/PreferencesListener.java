package nortania;

public class PreferencesListener {
}
