package nortania;

public class CollectionUtils {
}
