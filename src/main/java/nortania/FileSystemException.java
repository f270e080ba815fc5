package nortania;

public class FileSystemException {
}
