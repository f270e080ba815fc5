package nortania;

public class TableRegistry {
}
