package nortania;

public class ChoiceDialog {
}
