package nortania;

public class RememberSortingAction {
}
