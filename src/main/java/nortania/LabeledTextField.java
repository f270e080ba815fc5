package nortania;

public class LabeledTextField {
}
