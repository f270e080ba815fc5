package nortania;

public class InstallationInfo {
}
