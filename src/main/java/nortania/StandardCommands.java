package nortania;

public class StandardCommands {
}
