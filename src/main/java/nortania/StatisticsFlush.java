package nortania;

public class StatisticsFlush {
}
