package nortania;

public interface ControlFactory {
}
