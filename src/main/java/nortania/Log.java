package nortania;

public class Log {
}
