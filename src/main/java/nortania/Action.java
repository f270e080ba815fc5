package nortania;

public class Action {
}
