package nortania;

public class LoggerFactory {
}
