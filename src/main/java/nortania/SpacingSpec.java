package nortania;

public class SpacingSpec {
}
