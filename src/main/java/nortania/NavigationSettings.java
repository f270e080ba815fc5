package nortania;

public class NavigationSettings {
}
