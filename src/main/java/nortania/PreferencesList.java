package nortania;

public class PreferencesList {
}
