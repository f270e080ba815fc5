package nortania;

public class UpdateManager {
}
