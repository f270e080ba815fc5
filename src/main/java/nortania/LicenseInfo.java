package nortania;

public class LicenseInfo {
}
