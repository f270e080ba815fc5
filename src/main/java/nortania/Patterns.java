package nortania;

public class Patterns {
}
