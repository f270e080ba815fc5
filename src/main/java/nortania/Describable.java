package nortania;

public interface Describable {
}
