package nortania;

public class Defaults {
}
