package nortania;

public class FindFilesAction {
}
