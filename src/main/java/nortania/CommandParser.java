package nortania;

public class CommandParser {
}
