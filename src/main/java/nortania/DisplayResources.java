package nortania;

public class DisplayResources {
}
