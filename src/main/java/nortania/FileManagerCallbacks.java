package nortania;

public interface FileManagerCallbacks {
}
