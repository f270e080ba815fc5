package nortania;

public class FieldEvent {
}
