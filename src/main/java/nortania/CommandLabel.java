package nortania;

public class CommandLabel {
}
