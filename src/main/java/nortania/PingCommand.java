package nortania;

public class PingCommand {
}
