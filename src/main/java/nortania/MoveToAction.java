package nortania;

public class MoveToAction {
}
