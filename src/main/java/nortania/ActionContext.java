package nortania;

public class ActionContext {
}
