package nortania;

public class ParamWriter {
}
