package nortania;

public class CopyAll {
}
