// A small working replacement of the maker's application library (com.miratra.sc.application),
// written from its callers: where an application keeps its settings and data.
package com.miratra.sc.application;

import java.io.File;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings and data directories of one application version. All of them lie under the user's
 * home ({@code user.home}) unless the system property {@link AppProperties#getSourceDirKey()}
 * names another settings directory.
 */
public final class ApplicationContext {
	private static String applicationName = "application";

	private final File settingsDir;
	private final File dataDir;
	private final boolean defaultLocation;

	private ApplicationContext(@NotNull File settingsDir, @NotNull File dataDir, boolean defaultLocation) {
		this.settingsDir = settingsDir;
		this.dataDir = dataDir;
		this.defaultLocation = defaultLocation;
	}

	/**
	 * Set by {@link AbstractApplication} from the application's name.
	 */
	static void setApplicationName(@NotNull String name) {
		applicationName = name;
	}

	/**
	 * The directory below which each version has its settings directory: the application's folder
	 * in the roaming application data (Windows) or in Library/Preferences (macOS), the home
	 * directory elsewhere (each version then lives in .NAME/VERSION).
	 */
	@NotNull
	public static File getDefaultConfigDir() {
		final File home = getUserHome();
		if (isWindows()) {
			final String appData = System.getenv("APPDATA");
			return new File(appData != null ? new File(appData) : new File(home, "AppData/Roaming"), applicationName);
		}
		if (isMac()) {
			return new File(home, "Library/Preferences/" + applicationName);
		}
		return home;
	}

	@NotNull
	public static ApplicationContext create(@NotNull String settingsDirName, @NotNull File configDir) {
		final String explicitSettingsDir = System.getProperty(AppProperties.getSourceDirKey());
		if (explicitSettingsDir != null && !explicitSettingsDir.isEmpty()) {
			final File settingsDir = new File(explicitSettingsDir).getAbsoluteFile();
			return new ApplicationContext(settingsDir, new File(settingsDir, "data"), false);
		}

		final File home = getUserHome();
		final File settingsDir;
		final File dataDir;
		if (isWindows()) {
			settingsDir = new File(configDir, settingsDirName);
			final String localAppData = System.getenv("LOCALAPPDATA");
			dataDir = new File(new File(localAppData != null ? new File(localAppData) : new File(home, "AppData/Local"), applicationName), settingsDirName);
		}
		else if (isMac()) {
			settingsDir = new File(configDir, settingsDirName);
			dataDir = new File(home, "Library/Application Support/" + applicationName + "/" + settingsDirName);
		}
		else {
			settingsDir = new File(configDir, "." + applicationName + "/" + settingsDirName);
			dataDir = new File(home, ".local/share/" + applicationName + "/" + settingsDirName);
		}
		return new ApplicationContext(settingsDir, dataDir, true);
	}

	@NotNull
	public File getSettingsDir() {
		return settingsDir;
	}

	@NotNull
	public File getDataDir() {
		return dataDir;
	}

	/**
	 * Settings of older versions are migrated only into the default settings directory, never into
	 * one named by the system property.
	 */
	public boolean shouldMigrate() {
		return defaultLocation;
	}

	@NotNull
	static File getUserHome() {
		return new File(System.getProperty("user.home"));
	}

	static boolean isWindows() {
		return getOsName().startsWith("windows");
	}

	static boolean isMac() {
		return getOsName().startsWith("mac");
	}

	@NotNull
	private static String getOsName() {
		final @Nullable String name = System.getProperty("os.name");
		return name != null ? name.toLowerCase(Locale.ROOT) : "";
	}
}
