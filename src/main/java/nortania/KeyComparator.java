package nortania;

public class KeyComparator {
}
