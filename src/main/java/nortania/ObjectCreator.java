package nortania;

public class ObjectCreator {
}
