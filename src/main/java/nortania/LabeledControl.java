package nortania;

public class LabeledControl {
}
