package nortania;

public class IntComparator {
}
