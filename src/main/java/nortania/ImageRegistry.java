package nortania;

public class ImageRegistry {
}
