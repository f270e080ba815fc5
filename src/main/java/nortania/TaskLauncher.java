package nortania;

public class TaskLauncher {
}
