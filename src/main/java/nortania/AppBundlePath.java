package nortania;

public class AppBundlePath {
}
