package nortania;

public class SelectAction {
}
