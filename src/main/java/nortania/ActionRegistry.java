package nortania;

public class ActionRegistry {
}
