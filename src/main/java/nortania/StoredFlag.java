package nortania;

public class StoredFlag {
}
