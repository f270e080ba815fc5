package nortania;

public class ItemEvents {
}
