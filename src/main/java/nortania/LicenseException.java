package nortania;

public class LicenseException {
}
