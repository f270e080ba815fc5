package nortania;

public class ProcessTaskExecutor {
}
