package nortania;

public class CompletionLatch {
}
