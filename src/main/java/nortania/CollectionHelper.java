package nortania;

public class CollectionHelper {
}
