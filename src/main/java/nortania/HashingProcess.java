package nortania;

public class HashingProcess {
}
