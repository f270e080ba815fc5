package nortania;

public class NotificationCallback {
}
