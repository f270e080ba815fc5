package nortania;

public class QueuedTask {
}
