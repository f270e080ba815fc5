package nortania;

public class Assert {
}
