package nortania;

public class ShowHiddenAction {
}
