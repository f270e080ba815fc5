package nortania;

public class AbstractAction {
}
