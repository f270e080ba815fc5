package nortania;

public class CompareSelectionAction {
}
