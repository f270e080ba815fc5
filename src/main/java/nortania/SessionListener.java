package nortania;

public interface SessionListener {
}
