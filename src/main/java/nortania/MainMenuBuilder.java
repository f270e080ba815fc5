package nortania;

public class MainMenuBuilder {
}
