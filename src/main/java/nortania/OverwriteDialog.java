package nortania;

public class OverwriteDialog {
}
