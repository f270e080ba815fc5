package nortania;

public class TextUtil {
}
