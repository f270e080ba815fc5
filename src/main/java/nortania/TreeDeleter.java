package nortania;

public class TreeDeleter {
}
