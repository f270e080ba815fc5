package nortania;

public class DeleteAction {
}
