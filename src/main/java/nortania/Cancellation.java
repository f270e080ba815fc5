package nortania;

public interface Cancellation {
}
