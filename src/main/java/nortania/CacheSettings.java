package nortania;

/**
 * How many entries each of the program's in-memory caches keeps.
 */
public final class CacheSettings {
	public static final int DEFAULT_MAX_ENTRIES = 1000;

	private final int maxEntries;

	public CacheSettings(int maxEntries) {
		this.maxEntries = Math.max(1, maxEntries);
	}

	public int getMaxEntries() {
		return maxEntries;
	}
}
