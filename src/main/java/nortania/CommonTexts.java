package nortania;

public class CommonTexts {
}
