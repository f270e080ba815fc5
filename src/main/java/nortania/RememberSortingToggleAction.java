package nortania;

public class RememberSortingToggleAction {
}
