package nortania;

public class LayoutUtil {
}
