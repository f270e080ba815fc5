package nortania;

public class Holder {
}
