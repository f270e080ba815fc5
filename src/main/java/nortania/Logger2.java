package nortania;

public class Logger2 {
}
