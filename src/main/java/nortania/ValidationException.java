package nortania;

public class ValidationException {
}
