package nortania;

public class CompareCommands {
}
