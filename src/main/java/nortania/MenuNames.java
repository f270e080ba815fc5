package nortania;

public class MenuNames {
}
