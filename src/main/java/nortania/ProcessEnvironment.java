package nortania;

public class ProcessEnvironment {
}
