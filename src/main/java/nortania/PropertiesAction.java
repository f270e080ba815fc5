package nortania;

public class PropertiesAction {
}
