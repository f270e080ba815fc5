package nortania;

public class NamedEnum {
}
