package nortania;

public class LicenseManager {
}
