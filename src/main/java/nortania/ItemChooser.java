package nortania;

public class ItemChooser {
}
