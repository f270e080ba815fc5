package nortania;

public class AppBundle {
}
