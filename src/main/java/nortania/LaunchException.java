package nortania;

public class LaunchException {
}
