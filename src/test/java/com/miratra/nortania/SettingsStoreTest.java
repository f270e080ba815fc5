/*
 * Writes one value of each kind through one Settings: a theme mode, the last used side, a recent
 * path, and an int and a list entry in a custom node. A second Settings on the same folder must
 * then read each of them back, and report a key that was never written as absent.
 */
package com.miratra.nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nortania.PreferencesNode;

/**
 * A setting written through the settings store is read back by a new store on the same folder.
 */
class SettingsStoreTest {
	@TempDir
	File settingsDir;

	@Test
	void settingsAreReadBackFromTheSettingsFolder() {
		final Settings settings = new Settings(new TreeSet<>(), settingsDir);
		settings.getPreferences().setThemeMode("dark");
		settings.getAppSettings().setLastUsedSide(true);
		final Path recent = Paths.get(settingsDir.getAbsolutePath(), "recent");
		settings.getAppSettings().getRecentPaths().addPath(recent);
		final PreferencesNode node = settings.getNode("test");
		node.setInt("count", 7);
		node.getList("items").add().setString("name", "first");
		// No save method is called, so the file must already exist once the setters have run.
		assertTrue(new File(settingsDir, Settings.FILE_NAME).isFile());

		// A new store with its own cache-name set has nothing in memory from the first, so each
		// value below comes from the file.
		final Settings reread = new Settings(new TreeSet<>(), settingsDir);
		assertEquals("dark", reread.getPreferences().getThemeMode());
		assertTrue(reread.getAppSettings().isRightSideLastUsed());
		assertTrue(reread.getAppSettings().getRecentPaths().getPaths().contains(recent));
		assertEquals(7, reread.getNode("test").getInt("count", 0));
		// find looks up the list entry whose "name" is "first", the one added above.
		assertEquals("first", reread.getNode("test").getList("items").find("name", "first").getString("name", null));
		assertFalse(reread.getNode("test").contains("missing"));
	}
}
