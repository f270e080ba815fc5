package nortania;

public class UserPreferences {
}
