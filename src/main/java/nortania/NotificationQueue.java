package nortania;

public class NotificationQueue {
}
