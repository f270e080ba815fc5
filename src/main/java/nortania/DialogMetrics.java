package nortania;

public class DialogMetrics {
}
