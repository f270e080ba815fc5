package nortania;

public class OptionKey {
}
