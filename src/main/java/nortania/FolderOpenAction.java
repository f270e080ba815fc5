package nortania;

public class FolderOpenAction {
}
