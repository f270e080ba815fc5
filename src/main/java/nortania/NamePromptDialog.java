package nortania;

public class NamePromptDialog {
}
