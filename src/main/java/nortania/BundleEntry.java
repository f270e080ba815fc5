package nortania;

public class BundleEntry {
}
