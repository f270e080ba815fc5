package nortania;

public class ExtractListProcess {
}
