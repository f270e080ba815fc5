package nortania;

public class DialogFactory {
}
