package nortania;

public class UpdateRequest {
}
