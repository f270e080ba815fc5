/*
 * Reports the licence state on every call, by asking the licence manager to check the holder's
 * current licence info; nothing is cached.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Answers from the licence manager's current state.
 */
public final class DefaultLicenseCheck implements LicenseCheck {
	private final LicenseManager licenseManager;

	public DefaultLicenseCheck(@NotNull LicenseManager licenseManager) {
		this.licenseManager = licenseManager;
	}

	@Override
	public boolean isLicensed() {
		return !licenseManager.check(licenseManager.getHolder().getLicenseInfo(), false).needsRegistration();
	}
}
