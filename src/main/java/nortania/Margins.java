package nortania;

public class Margins {
}
