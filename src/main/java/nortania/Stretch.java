package nortania;

public class Stretch {
}
