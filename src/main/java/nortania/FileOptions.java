package nortania;

public class FileOptions {
}
