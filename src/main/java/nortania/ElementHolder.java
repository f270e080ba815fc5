package nortania;

public class ElementHolder {
}
