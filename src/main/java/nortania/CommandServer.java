package nortania;

public class CommandServer {
}
