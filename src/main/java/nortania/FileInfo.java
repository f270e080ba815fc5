package nortania;

public class FileInfo {
}
