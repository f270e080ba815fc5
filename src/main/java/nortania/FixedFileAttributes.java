package nortania;

public class FixedFileAttributes {
}
