package nortania;

public class BrowserLauncher {
}
