package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The registration commands' callback on the licence manager, handed to the DialogFactory at start.
 */
public final class LicenseCallback {
	public LicenseCallback(@NotNull LicenseManager licenseManager) {
	}
}
