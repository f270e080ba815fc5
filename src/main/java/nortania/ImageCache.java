package nortania;

public class ImageCache {
}
