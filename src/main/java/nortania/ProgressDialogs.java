package nortania;

public class ProgressDialogs {
}
