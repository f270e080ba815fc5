package nortania;

public class ErrorReporter {
}
