package nortania;

public class ButtonDialog {
}
