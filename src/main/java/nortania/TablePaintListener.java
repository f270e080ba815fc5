package nortania;

public class TablePaintListener {
}
