package nortania;

public class DevMode {
}
