package nortania;

public class ToolRunAction {
}
