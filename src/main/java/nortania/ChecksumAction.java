package nortania;

public class ChecksumAction {
}
