package nortania;

public class ActionId {
}
