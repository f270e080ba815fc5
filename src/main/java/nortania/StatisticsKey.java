package nortania;

/**
 * Which kind of statistics a record reports.
 */
public enum StatisticsKey {
	DEFAULT
}
