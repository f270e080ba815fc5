package nortania;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

/**
 * The program's named in-memory caches. Each keeps at most the configured number of entries and
 * drops the least recently used one first.
 */
public final class Caches {
	private final int maxEntries;
	private final Map<String, Map<Object, Object>> caches = new TreeMap<>();

	Caches(int maxEntries) {
		this.maxEntries = maxEntries;
	}

	public synchronized void register(@NotNull String name) {
		caches.computeIfAbsent(name, n -> createCache());
	}

	@NotNull
	private Map<Object, Object> createCache() {
		return Collections.synchronizedMap(new LinkedHashMap<Object, Object>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
				return size() > maxEntries;
			}
		});
	}
}
