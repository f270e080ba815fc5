package nortania;

public class ToolsPage {
}
