package nortania;

public class FeatureFlags {
}
