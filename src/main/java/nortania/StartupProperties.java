package nortania;

import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The entries of the user's start properties file (nortania.properties in the settings directory).
 */
public final class StartupProperties {
	private final Properties properties;

	public StartupProperties(@NotNull Properties properties) {
		this.properties = properties;
	}

	@Nullable
	public String getString(@NotNull String key) {
		return properties.getProperty(key);
	}

	@NotNull
	public String getString(@NotNull String key, @NotNull String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	public boolean getBoolean(@NotNull String key, boolean defaultValue) {
		final String value = properties.getProperty(key);
		return value != null ? Boolean.parseBoolean(value.trim()) : defaultValue;
	}

	public boolean isEmpty() {
		return properties.isEmpty();
	}

	/**
	 * A copy of all entries.
	 */
	@NotNull
	public Properties toProperties() {
		final Properties copy = new Properties();
		copy.putAll(properties);
		return copy;
	}
}
