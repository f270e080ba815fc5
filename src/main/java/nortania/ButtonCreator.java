package nortania;

public class ButtonCreator {
}
