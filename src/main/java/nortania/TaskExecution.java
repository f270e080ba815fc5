package nortania;

public class TaskExecution {
}
