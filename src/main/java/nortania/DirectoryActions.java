package nortania;

public class DirectoryActions {
}
