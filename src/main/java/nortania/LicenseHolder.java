package nortania;

public class LicenseHolder {
}
