package nortania;

public class DefaultProcessEnvironment {
}
