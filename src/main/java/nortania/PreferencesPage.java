package nortania;

public interface PreferencesPage {
}
