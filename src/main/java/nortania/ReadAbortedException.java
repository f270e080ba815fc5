package nortania;

public class ReadAbortedException {
}
