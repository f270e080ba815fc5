package nortania;

public class Sleeper {
}
