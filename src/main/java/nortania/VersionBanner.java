package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Writes a framed line to the log, so each start is easy to find.
 */
public final class VersionBanner {
	public static void print(@NotNull String text, @NotNull NamedLogger logger, @NotNull BannerStyle style) {
		final String frame = String.valueOf(style.frameChar).repeat(text.length() + 4);
		logger.info(frame);
		logger.info(style.frameChar + " " + text + " " + style.frameChar);
		logger.info(frame);
	}
}
