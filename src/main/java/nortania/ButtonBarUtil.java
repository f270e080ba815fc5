package nortania;

public class ButtonBarUtil {
}
