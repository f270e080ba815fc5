package nortania;

public class StreamCopier {
}
