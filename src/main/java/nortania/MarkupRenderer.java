package nortania;

public class MarkupRenderer {
}
