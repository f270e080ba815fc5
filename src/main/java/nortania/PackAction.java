package nortania;

public class PackAction {
}
