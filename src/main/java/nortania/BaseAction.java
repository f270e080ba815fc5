package nortania;

public class BaseAction {
}
