package nortania;

public class AppState {
}
