package nortania;

public class Hex {
}
