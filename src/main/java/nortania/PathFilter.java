package nortania;

public interface PathFilter {
}
