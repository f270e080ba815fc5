package nortania;

public class AttributeTask {
}
