package nortania;

public class MenuModel {
}
