package nortania;

public interface InputValidator {
}
