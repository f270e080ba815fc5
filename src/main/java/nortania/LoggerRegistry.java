package nortania;

public class LoggerRegistry {
}
