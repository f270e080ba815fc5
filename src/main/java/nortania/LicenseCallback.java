package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Handed to the DialogFactory at start for the registration commands; nothing asks it for anything.
 */
public final class LicenseCallback {
	public LicenseCallback(@NotNull LicenseManager licenseManager) {
	}
}
