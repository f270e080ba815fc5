package nortania;

public class EvaluationTask {
}
