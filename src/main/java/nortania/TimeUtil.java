package nortania;

public class TimeUtil {
}
