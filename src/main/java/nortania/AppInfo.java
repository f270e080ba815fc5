package nortania;

public class AppInfo {
}
