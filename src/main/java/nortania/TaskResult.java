package nortania;

public interface TaskResult {
}
