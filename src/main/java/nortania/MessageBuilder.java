package nortania;

public class MessageBuilder {
}
