package nortania;

public interface ProgressListener {
}
