package nortania;

public class UpdaterLog {
}
