package nortania;

public class LeakDetector {
}
