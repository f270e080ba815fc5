package nortania;

public class DirSizeAction {
}
