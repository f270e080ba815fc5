package nortania;

public class NumberUtil {
}
