package nortania;

public class Preconditions {
}
