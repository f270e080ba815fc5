package nortania;

public class TableSettings {
}
