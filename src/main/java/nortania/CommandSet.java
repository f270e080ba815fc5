package nortania;

public class CommandSet {
}
