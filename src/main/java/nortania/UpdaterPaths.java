package nortania;

public class UpdaterPaths {
}
