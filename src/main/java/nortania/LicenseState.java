package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The outcome of {@link LicenseManager#check}: the registration data that was checked plus the
 * reason why it does not count.
 */
public final class LicenseState extends LicenseInfo {
	@NotNull
	private final String message;

	public LicenseState(@Nullable String licensee, @Nullable String licenseText, @NotNull String message) {
		super(licensee, licenseText);
		this.message = message;
	}

	/**
	 * Always true: a licence counts only when it verifies against the maker's key, which this
	 * build does not hold.
	 */
	public boolean needsRegistration() {
		return true;
	}

	/**
	 * Tells the user why registration is needed.
	 */
	@NotNull
	public String getMessage() {
		return message;
	}
}
