package nortania;

public class Directory {
}
