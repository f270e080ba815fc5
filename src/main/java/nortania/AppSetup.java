package nortania;

public class AppSetup {
}
