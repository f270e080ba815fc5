package nortania;

public class Notification {
}
