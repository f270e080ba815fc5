package nortania;

public class ProgressOptions {
}
