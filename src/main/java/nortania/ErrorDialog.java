package nortania;

public class ErrorDialog {
}
