package nortania;

public class LicenseStore {
}
