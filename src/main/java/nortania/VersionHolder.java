package nortania;

public class VersionHolder {
}
