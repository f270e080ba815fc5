package nortania;

public interface LineConverter {
}
