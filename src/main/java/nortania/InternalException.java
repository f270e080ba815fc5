package nortania;

public class InternalException {
}
