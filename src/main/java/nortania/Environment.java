package nortania;

public class Environment {
}
