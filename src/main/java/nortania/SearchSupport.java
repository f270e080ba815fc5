package nortania;

public class SearchSupport {
}
