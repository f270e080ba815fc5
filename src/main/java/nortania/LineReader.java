package nortania;

public class LineReader {
}
