package nortania;

public class ButtonAction {
}
