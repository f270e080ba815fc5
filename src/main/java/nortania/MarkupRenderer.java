package nortania;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Renders the small HTML-like markup of update server texts into a notice: &lt;a href="URL"&gt;text&lt;/a&gt;
 * becomes a link whose action id is the URL, &lt;br&gt; and &lt;p&gt; become line breaks, other tags are
 * dropped and the entities &amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;nbsp; are decoded.
 */
public final class MarkupRenderer
{
	private static final Pattern TAG = Pattern.compile("<(/?)([a-zA-Z]+)([^>]*)>");
	private static final Pattern HREF = Pattern.compile("href\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);

	public static void render(@NotNull String markup, @NotNull MessageBuilder builder) {
		final Matcher matcher = TAG.matcher(markup);
		int position = 0;
		String linkUrl = null;
		StringBuilder linkText = null;
		while (matcher.find()) {
			final String text = decode(markup.substring(position, matcher.start()));
			if (linkText != null) {
				linkText.append(text);
			}
			else {
				builder.appendText(text);
			}
			position = matcher.end();

			final boolean closing = !matcher.group(1).isEmpty();
			final String name = matcher.group(2).toLowerCase();
			if (name.equals("a")) {
				if (!closing) {
					final Matcher href = HREF.matcher(matcher.group(3));
					linkUrl = href.find() ? decode(href.group(1)) : null;
					linkText = new StringBuilder();
				}
				else if (linkText != null) {
					appendLink(builder, linkText.toString(), linkUrl);
					linkText = null;
					linkUrl = null;
				}
			}
			else if (name.equals("br") || (name.equals("p") && closing)) {
				builder.appendLineBreaks(1);
			}
		}

		final String rest = decode(markup.substring(position));
		if (linkText != null) {
			appendLink(builder, linkText + rest, linkUrl);
		}
		else {
			builder.appendText(rest);
		}
	}

	private static void appendLink(MessageBuilder builder, String text, String url) {
		if (url != null && !url.isEmpty()) {
			builder.appendLink(text, url);
		}
		else {
			builder.appendText(text);
		}
	}

	private static String decode(String text) {
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&nbsp;", "\u00A0").replace("&amp;", "&");
	}
}
