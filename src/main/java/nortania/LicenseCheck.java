package nortania;

public class LicenseCheck {
}
