package nortania;

public class BooleanSetting {
}
