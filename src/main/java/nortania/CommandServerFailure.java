package nortania;

public class CommandServerFailure {
}
