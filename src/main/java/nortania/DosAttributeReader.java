package nortania;

public class DosAttributeReader {
}
