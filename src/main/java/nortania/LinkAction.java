package nortania;

public class LinkAction {
}
