package nortania;

public class MessageTextFactory {
}
