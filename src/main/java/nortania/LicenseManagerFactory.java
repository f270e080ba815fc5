/*
 * Builds a LicenseManager from a data directory and holder; no settings directory is set yet.
 */
package nortania;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class LicenseManagerFactory {
	@NotNull
	public static LicenseManager create(@NotNull File dataDir, @NotNull LicenseHolder holder) {
		return new LicenseManager(dataDir, holder);
	}
}
