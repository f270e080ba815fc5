package nortania;

public class ShutdownTasks {
}
