package nortania;

public class ToolEditor {
}
