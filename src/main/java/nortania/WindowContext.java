package nortania;

public class WindowContext {
}
