package nortania;

public class DirectorySettings {
}
