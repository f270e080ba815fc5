package nortania;

public interface TableCustomizer {
}
