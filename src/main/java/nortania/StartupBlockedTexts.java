package nortania;

public class StartupBlockedTexts {
}
