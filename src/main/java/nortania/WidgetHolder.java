package nortania;

public class WidgetHolder {
}
