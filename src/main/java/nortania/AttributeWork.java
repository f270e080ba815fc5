package nortania;

public class AttributeWork {
}
