package nortania;

public class EntryInfo {
}
