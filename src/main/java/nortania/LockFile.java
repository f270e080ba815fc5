package nortania;

public class LockFile {
}
