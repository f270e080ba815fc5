package nortania;

public class DialogKind {
}
