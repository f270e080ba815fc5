package nortania;

public class StyledTextSink {
}
