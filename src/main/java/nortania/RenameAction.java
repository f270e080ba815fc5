package nortania;

public class RenameAction {
}
