package com.miratra.nortania;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

import nortania.AppSettings;
import nortania.CacheSettings;
import nortania.NamedLogger;
import nortania.LoggerFactory;
import nortania.NavigationSettings;
import nortania.Preferences;
import nortania.PreferencesNode;
import nortania.PreferencesStore;
import nortania.Workspace;

/**
 * The settings store: the user's settings, kept in settings.xml in the settings folder. It is
 * read when created; every change is written back at once.
 */
public final class Settings {
	public static final String FILE_NAME = "settings.xml";

	private static final NamedLogger LOG = LoggerFactory.getLogger("settings");

	private final PreferencesStore store;
	private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();
	private final Preferences preferences;
	private final Workspace workspace = new Workspace();
	private AppSettings appSettings;
	private NavigationSettings navigationSettings;

	/**
	 * @param cacheNames the names of the caches the settings use; they are registered when the
	 *                   caches are set up
	 */
	public Settings(@NotNull TreeSet<String> cacheNames, @NotNull com.miratra.sc.application.ApplicationContext appContext) {
		this(cacheNames, appContext.getSettingsDir());
	}

	public Settings(@NotNull TreeSet<String> cacheNames, @NotNull File settingsDir) {
		store = new PreferencesStore(new File(settingsDir, FILE_NAME));
		try {
			store.load();
		} catch (IOException e) {
			// A broken file must not stop the start: the defaults are used and the file is kept
			// aside, because the next change overwrites settings.xml.
			LOG.error("Failed to read " + store.getFile() + ", using defaults", e);
			final File broken = new File(settingsDir, FILE_NAME + ".broken");
			if (!store.getFile().renameTo(broken)) {
				LOG.error("Failed to rename " + store.getFile() + " to " + broken);
			}
		}
		preferences = new Preferences(getNode("preferences"), settingsDir, this::fireChanged);
	}

	/** A top-level node of the settings tree, created when missing. */
	@NotNull
	public PreferencesNode getNode(@NotNull String name) {
		return store.getRoot().getChild(name);
	}

	@NotNull
	public Preferences getPreferences() {
		return preferences;
	}

	@NotNull
	public CacheSettings getCacheSettings() {
		return new CacheSettings(getNode("cache").getInt("maxEntries", CacheSettings.DEFAULT_MAX_ENTRIES));
	}

	@NotNull
	public Workspace getWorkspace() {
		return workspace;
	}

	/** The file manager's directory, recent path and column settings. */
	@NotNull
	public synchronized AppSettings getAppSettings() {
		if (appSettings == null) {
			appSettings = new AppSettings(getNode("fileManager"));
		}
		return appSettings;
	}

	/** The file manager's favorites, sortings and tools. */
	@NotNull
	public synchronized NavigationSettings getNavigationSettings() {
		if (navigationSettings == null) {
			navigationSettings = new NavigationSettings(getNode("navigation"));
		}
		return navigationSettings;
	}

	/** The listener is run after each change of the user's preferences. */
	public void addChangeListener(@NotNull Runnable listener) {
		changeListeners.add(listener);
	}

	/** Tells the change listeners that the preferences changed. */
	public void fireChanged() {
		for (Runnable listener : changeListeners) {
			listener.run();
		}
	}

	/** Writes the settings to the settings folder now. */
	public void save() throws IOException {
		store.save();
	}
}
