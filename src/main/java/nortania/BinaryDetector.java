package nortania;

public class BinaryDetector {
}
