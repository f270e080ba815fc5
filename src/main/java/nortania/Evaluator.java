package nortania;

public class Evaluator {
}
