package nortania;

public class LicenseManagerFactory {
}
