package nortania;

public class Placeholder {
}
