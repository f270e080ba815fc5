package nortania;

public class StyledTextBuilder {
}
