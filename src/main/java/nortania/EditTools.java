package nortania;

public class EditTools {
}
