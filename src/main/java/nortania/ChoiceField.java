package nortania;

public class ChoiceField {
}
