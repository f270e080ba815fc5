package nortania;

public class CopyContext {
}
