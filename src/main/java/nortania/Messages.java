package nortania;

public class Messages {
}
