package nortania;

public class StatisticsTask {
}
