package nortania;

public class FileOperations {
}
