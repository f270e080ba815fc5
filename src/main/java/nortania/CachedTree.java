package nortania;

public class CachedTree {
}
