package nortania;

public class DebugSettings {
}
