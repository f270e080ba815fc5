package nortania;

public class MenuModelBase {
}
