package nortania;

public class TempFolderSupplier {
}
