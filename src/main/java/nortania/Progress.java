package nortania;

public class Progress {
}
