package nortania;

public class ProgressReporter {
}
