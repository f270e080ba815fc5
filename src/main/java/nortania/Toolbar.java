package nortania;

public class Toolbar {
}
