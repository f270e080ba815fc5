package nortania;

public class Check {
}
