package nortania;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the licence file in the settings directory.
 */
public interface LicenseStore {
	void setSettingsDir(@NotNull File settingsDir);

	/**
	 * True when the file exists and looks like a licence file that can be copied in.
	 */
	boolean canImport(@NotNull File file);

	/**
	 * Copies the licence file into the settings directory.
	 */
	void importLicense(@NotNull File file) throws IOException, LicenseException;
}
