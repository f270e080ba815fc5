package nortania;

public class EditAction {
}
