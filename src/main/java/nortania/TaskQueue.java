package nortania;

public class TaskQueue {
}
