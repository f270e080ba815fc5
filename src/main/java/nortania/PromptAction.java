package nortania;

public class PromptAction {
}
