package nortania;

public class DialogOptions {
}
