// A small working replacement of the maker's application library (com.miratra.sc.application),
// written from its callers: the user's start properties file in the settings directory.
package com.miratra.sc.application;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

import nortania.StartupProperties;

/**
 * The properties file (for example nortania.properties) in the settings directory, next to the
 * launcher's JVM options file. {@link #load()} reads it and makes each entry a system property
 * unless the command line already set it, so the file can set any property the program reads.
 */
public final class PropertiesFile {
	private final File propertiesFile;
	private final StartupProperties properties = new StartupProperties();

	public PropertiesFile(@NotNull ApplicationContext context, @NotNull String propertiesFileName, @NotNull String vmOptionsFileName) {
		propertiesFile = new File(context.getSettingsDir(), propertiesFileName);
	}

	public void load() {
		final Properties loaded = new Properties();
		if (propertiesFile.isFile()) {
			try (InputStream stream = Files.newInputStream(propertiesFile.toPath())) {
				loaded.load(stream);
			}
			catch (IOException e) {
				System.err.println("Could not read " + propertiesFile.getAbsolutePath() + ": " + e.getMessage());
			}
		}
		for (String key : loaded.stringPropertyNames()) {
			if (System.getProperty(key) == null) {
				System.setProperty(key, loaded.getProperty(key));
			}
		}
	}

	@NotNull
	public StartupProperties getProperties() {
		return properties;
	}
}
