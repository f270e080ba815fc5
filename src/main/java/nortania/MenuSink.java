package nortania;

public class MenuSink {
}
