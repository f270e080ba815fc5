package nortania;

public class TextColumn {
}
