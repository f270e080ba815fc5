package nortania;

public class CheckBoxField {
}
