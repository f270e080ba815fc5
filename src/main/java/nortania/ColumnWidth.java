package nortania;

public class ColumnWidth {
}
