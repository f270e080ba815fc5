package nortania;

public class PlatformFlags {
}
