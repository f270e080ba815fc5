package nortania;

public class Spacing {
}
