package nortania;

public class InstallationLocation {
}
