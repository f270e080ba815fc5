package nortania;

public class DialogFactory3 {
}
