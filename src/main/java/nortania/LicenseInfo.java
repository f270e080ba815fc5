package nortania;

import org.jetbrains.annotations.Nullable;

/**
 * The registration data kept with the preferences: to whom the licence was issued and the licence
 * text as entered. It says nothing about validity; that is what {@link LicenseManager#check}
 * decides.
 */
public class LicenseInfo {
	@Nullable
	private String licensee;
	@Nullable
	private String licenseText;

	public LicenseInfo(@Nullable String licensee, @Nullable String licenseText) {
		this.licensee = licensee;
		this.licenseText = licenseText;
	}

	@Nullable
	public String getLicensee() {
		return licensee;
	}

	@Nullable
	public String getLicenseText() {
		return licenseText;
	}
}
