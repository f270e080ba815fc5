package nortania;

public class ActionScope {
}
