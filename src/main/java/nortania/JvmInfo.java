package nortania;

public class JvmInfo {
}
