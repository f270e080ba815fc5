package nortania;

public class TextDecorator {
}
