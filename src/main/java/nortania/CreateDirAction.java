package nortania;

public class CreateDirAction {
}
