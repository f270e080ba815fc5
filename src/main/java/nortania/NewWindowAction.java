package nortania;

public class NewWindowAction {
}
