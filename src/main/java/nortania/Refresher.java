package nortania;

public interface Refresher {
}
