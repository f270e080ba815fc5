package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The product a licence is issued for; it also keeps the registration data applied at start.
 */
public interface LicenseHolder {
	@NotNull
	String getProductName();

	@NotNull
	String getMajorVersion();

	@Nullable
	LicenseInfo getLicenseInfo();

	void setLicenseInfo(@Nullable LicenseInfo licenseInfo);
}
