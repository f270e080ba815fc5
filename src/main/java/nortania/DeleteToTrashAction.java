package nortania;

public class DeleteToTrashAction {
}
