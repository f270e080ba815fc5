package nortania;

public class UpdateCheckAction {
}
