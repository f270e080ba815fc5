package nortania;

public interface PartSerializer<T> {
}
