package nortania;

public class MetricsSpacing {
}
