package nortania;

public class ScaleUtil {
}
