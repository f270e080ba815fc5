package nortania;

public class MenuBarModel {
}
