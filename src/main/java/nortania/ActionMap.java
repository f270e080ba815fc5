package nortania;

public class ActionMap {
}
