package nortania;

public class ConfirmDialog {
}
