package nortania;

public class RoundingUtil {
}
