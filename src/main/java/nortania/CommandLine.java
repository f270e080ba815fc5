package nortania;

public class CommandLine {
}
