package nortania;

public class ProgressRunner {
}
