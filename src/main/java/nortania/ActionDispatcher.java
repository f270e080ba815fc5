package nortania;

public class ActionDispatcher {
}
