package nortania;

public class UpdateSource {
}
