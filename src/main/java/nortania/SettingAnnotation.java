package nortania;

public class SettingAnnotation {
}
