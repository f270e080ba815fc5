package nortania;

public class Option {
}
