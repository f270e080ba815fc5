package nortania;

public class ErrorHandler {
}
