package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the content of a notice: text, line breaks and links. Each link carries an action id
 * that the notice gets back when the link is clicked. The result is the text of an SWT Link.
 */
public final class MessageBuilder
{
	private final StringBuilder text = new StringBuilder();

	@NotNull
	public MessageBuilder appendText(@NotNull String plainText) {
		text.append(escape(plainText));
		return this;
	}

	@NotNull
	public MessageBuilder appendLineBreaks(int count) {
		for (int i = 0; i < count; i++) {
			text.append('\n');
		}
		return this;
	}

	@NotNull
	public MessageBuilder appendLink(@NotNull String label, @NotNull String actionId) {
		text.append("<a href=\"").append(actionId).append("\">").append(escape(label)).append("</a>");
		return this;
	}

	/**
	 * The content in the markup of an SWT Link.
	 */
	@NotNull
	public String getText() {
		return text.toString();
	}

	@Override
	public String toString() {
		return text.toString();
	}

	/**
	 * An SWT Link reads a single '&' as mnemonic marker.
	 */
	private static String escape(String plainText) {
		return plainText.replace("&", "&&");
	}
}
