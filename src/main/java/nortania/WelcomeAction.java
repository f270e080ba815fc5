package nortania;

public class WelcomeAction {
}
