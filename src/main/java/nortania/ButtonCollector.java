package nortania;

public class ButtonCollector {
}
