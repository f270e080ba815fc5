package nortania;

public class StatisticsKey {
}
