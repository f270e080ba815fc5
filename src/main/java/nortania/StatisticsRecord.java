package nortania;

public class StatisticsRecord {
}
