package nortania;

public class Resources {
}
