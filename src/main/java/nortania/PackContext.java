package nortania;

public class PackContext {
}
