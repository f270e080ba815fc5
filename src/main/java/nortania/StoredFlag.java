package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * A yes/no choice the user made once and that is kept across starts (in the user's Java
 * preferences, below the user's home).
 */
public final class StoredFlag {
	private static final String NODE = "/nortania";

	private final String key;
	private final String label;
	private final boolean defaultValue;

	public StoredFlag(@NotNull String key, @NotNull String label, boolean defaultValue) {
		this.key = key;
		this.label = label;
		this.defaultValue = defaultValue;
	}

	@NotNull
	public String getLabel() {
		return label;
	}

	public boolean get() {
		return node().getBoolean(key, defaultValue);
	}

	public void set(boolean value) {
		final java.util.prefs.Preferences node = node();
		node.putBoolean(key, value);
		try {
			node.flush();
		}
		catch (java.util.prefs.BackingStoreException e) {
			LoggerFactory.getLogger("settings").error("Could not store " + key, e);
		}
	}

	@NotNull
	private static java.util.prefs.Preferences node() {
		return java.util.prefs.Preferences.userRoot().node(NODE);
	}
}
