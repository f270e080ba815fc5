package nortania;

public class PackOptions {
}
