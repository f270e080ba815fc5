package nortania;

public class CompareFilesAction {
}
