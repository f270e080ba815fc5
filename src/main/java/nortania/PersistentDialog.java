package nortania;

public class PersistentDialog {
}
