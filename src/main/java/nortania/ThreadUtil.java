package nortania;

public class ThreadUtil {
}
