package nortania;

public class ProcessEnvironmentImpl {
}
