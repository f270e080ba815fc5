package nortania;

public class CompareDirsAction {
}
