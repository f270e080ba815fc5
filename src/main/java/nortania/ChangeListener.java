package nortania;

public class ChangeListener {
}
