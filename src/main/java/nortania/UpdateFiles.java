package nortania;

public class UpdateFiles {
}
