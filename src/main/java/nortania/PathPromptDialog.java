package nortania;

public class PathPromptDialog {
}
