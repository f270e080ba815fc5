package nortania;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Used by the registration commands after start: imports a licence file and checks it again.
 */
public final class LicenseCallback {
	private final LicenseManager licenseManager;

	public LicenseCallback(@NotNull LicenseManager licenseManager) {
		this.licenseManager = licenseManager;
	}

	@NotNull
	public LicenseState importLicense(@NotNull File file) throws IOException, LicenseException {
		licenseManager.importLicense(file);
		return licenseManager.check(licenseManager.getHolder().getLicenseInfo(), true);
	}

	@NotNull
	public LicenseState getState() {
		return licenseManager.check(licenseManager.getHolder().getLicenseInfo(), false);
	}
}
