package nortania;

public class FileChooserField {
}
