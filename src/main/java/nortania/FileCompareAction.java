package nortania;

public class FileCompareAction {
}
