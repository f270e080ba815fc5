package nortania;

public class UpdateResult {
}
