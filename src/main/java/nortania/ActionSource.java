package nortania;

public interface ActionSource {
}
