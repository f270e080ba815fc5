package nortania;

public class SearchOptions {
}
