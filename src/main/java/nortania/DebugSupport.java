package nortania;

public class DebugSupport {
}
