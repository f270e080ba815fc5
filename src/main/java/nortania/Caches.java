package nortania;

public class Caches {
}
