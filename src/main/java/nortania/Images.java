package nortania;

public class Images {
}
