package nortania;

public class DefaultLicenseCheck {
}
