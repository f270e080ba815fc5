package nortania;

public class ToolList {
}
