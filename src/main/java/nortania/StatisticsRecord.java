/*
 * Holds the statistics kind and the named values collected for one report, kept in insertion order
 * by a LinkedHashMap.
 */
package nortania;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One statistics report: its kind and the values collected for it.
 */
public final class StatisticsRecord {
	private final StatisticsKey key;
	private final Map<String, String> values = new LinkedHashMap<>();

	public StatisticsRecord(@NotNull StatisticsKey key, @Nullable String details) {
		this.key = key;
	}

	@NotNull
	public StatisticsKey getKey() {
		return key;
	}

	public void put(@NotNull String name, @NotNull String value) {
		// Putting an existing name replaces its value but keeps its first position.
		values.put(name, value);
	}

	@NotNull
	public Map<String, String> getValues() {
		// Hands out the record's own map, so changes made through it change the record.
		return values;
	}
}
