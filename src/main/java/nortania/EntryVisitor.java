package nortania;

public class EntryVisitor {
}
