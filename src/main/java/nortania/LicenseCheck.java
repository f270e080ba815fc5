package nortania;

/**
 * Asked by the parts that behave differently for a registered copy.
 */
public interface LicenseCheck {
	boolean isLicensed();
}
