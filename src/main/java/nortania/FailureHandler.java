package nortania;

public interface FailureHandler {
}
