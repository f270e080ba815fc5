package nortania;

public class PaintEvents {
}
