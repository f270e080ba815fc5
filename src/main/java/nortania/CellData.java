package nortania;

public class CellData {
}
