package nortania;

public class ApplicationImages {
}
