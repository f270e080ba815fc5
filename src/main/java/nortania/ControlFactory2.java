package nortania;

public class ControlFactory2 {
}
