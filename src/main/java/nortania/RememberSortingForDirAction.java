package nortania;

public class RememberSortingForDirAction {
}
