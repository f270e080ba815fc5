package nortania;

public class NodeEntry {
}
