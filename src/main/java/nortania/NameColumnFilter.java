package nortania;

public class NameColumnFilter {
}
