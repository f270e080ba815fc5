package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * How a progress window looks: its title.
 */
public final class ProgressOptions
{
	private final String title;

	private ProgressOptions(@NotNull String title) {
		this.title = title;
	}

	@NotNull
	public static ProgressOptions of(@NotNull String title) {
		return new ProgressOptions(title);
	}

	/**
	 * Titled with the application's name.
	 */
	@NotNull
	public static ProgressOptions getDefault() {
		return new ProgressOptions(UiStrings.getDisplayName());
	}

	@NotNull
	public String getTitle() {
		return title;
	}
}
