package nortania;

public class SortKey {
}
