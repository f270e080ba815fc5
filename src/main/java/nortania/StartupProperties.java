package nortania;

public class StartupProperties {
}
