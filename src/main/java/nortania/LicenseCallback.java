package nortania;

public class LicenseCallback {
}
