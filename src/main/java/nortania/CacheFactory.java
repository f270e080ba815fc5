package nortania;

public class CacheFactory {
}
