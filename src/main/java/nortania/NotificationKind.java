package nortania;

public class NotificationKind {
}
