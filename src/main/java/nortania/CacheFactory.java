/*
 * Builds Caches sized by the settings' entry limit, which is at least one.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

public final class CacheFactory {
	@NotNull
	public static Caches create(@NotNull CacheSettings settings) {
		return new Caches(settings.getMaxEntries());
	}
}
