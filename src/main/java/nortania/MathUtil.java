package nortania;

public class MathUtil {
}
