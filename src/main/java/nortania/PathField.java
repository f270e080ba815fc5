package nortania;

public class PathField {
}
