package nortania;

public class VersionBanner {
}
