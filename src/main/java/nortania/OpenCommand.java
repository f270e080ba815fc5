package nortania;

public class OpenCommand {
}
