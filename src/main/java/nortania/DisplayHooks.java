package nortania;

public class DisplayHooks {
}
