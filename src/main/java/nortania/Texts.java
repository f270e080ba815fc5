package nortania;

public class Texts {
}
