package nortania;

public class LabelFactory {
}
