package nortania;

public interface TaskRunnable {
}
