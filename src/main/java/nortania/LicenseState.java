package nortania;

public class LicenseState {
}
