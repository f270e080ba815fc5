package nortania;

public class ViewerAction {
}
