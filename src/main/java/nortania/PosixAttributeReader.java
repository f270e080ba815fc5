package nortania;

public class PosixAttributeReader {
}
