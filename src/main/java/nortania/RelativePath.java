package nortania;

public class RelativePath {
}
