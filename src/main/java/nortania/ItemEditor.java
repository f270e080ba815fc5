package nortania;

public interface ItemEditor {
}
