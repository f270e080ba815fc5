package nortania;

/**
 * How {@link VersionBanner} frames its text.
 */
public enum BannerStyle {
	DEFAULT('=');

	final char frameChar;

	BannerStyle(char frameChar) {
		this.frameChar = frameChar;
	}
}
