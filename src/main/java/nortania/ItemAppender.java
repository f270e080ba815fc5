package nortania;

public class ItemAppender {
}
