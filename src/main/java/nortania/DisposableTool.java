package nortania;

public class DisposableTool {
}
