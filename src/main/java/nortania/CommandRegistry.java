package nortania;

public class CommandRegistry {
}
