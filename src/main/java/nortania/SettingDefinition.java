package nortania;

public class SettingDefinition {
}
