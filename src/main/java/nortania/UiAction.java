package nortania;

public class UiAction {
}
