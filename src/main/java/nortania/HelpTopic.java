package nortania;

public class HelpTopic {
}
