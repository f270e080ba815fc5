package nortania;

public class ChoiceTask {
}
