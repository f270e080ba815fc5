package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Thrown when a file is not a licence file that can be imported.
 */
public class LicenseException extends Exception {
	public LicenseException(@NotNull String message) {
		super(message);
	}
}
