package nortania;

public class ToolId {
}
