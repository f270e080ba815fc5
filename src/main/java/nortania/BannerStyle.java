package nortania;

public class BannerStyle {
}
