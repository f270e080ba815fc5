package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The fonts of the UI, derived from the display's system font and created once per display.
 * dispose() releases them together with the display.
 */
public final class UiExecutor
{
	private final Font regularFont;
	private final Font compactFont;
	private final Font wideFont;
	private final Font headlineFont;
	private final Font subheadlineFont;
	private final Font textFont;

	public UiExecutor(@NotNull final Display display)
	{
		final Font systemFont = display.getSystemFont();
		final FontData system = systemFont.getFontData()[0];
		final int height = system.getHeight();
		regularFont = derive( display, system, height, system.getStyle() );
		compactFont = derive( display, system, Math.max( 1, height - 1 ), system.getStyle() );
		wideFont = derive( display, system, height + 1, system.getStyle() );
		headlineFont = derive( display, system, height + 1, system.getStyle() | SWT.BOLD );
		subheadlineFont = derive( display, system, height, system.getStyle() );
		textFont = new Font( display, monospace(), height, SWT.NORMAL );
	}

	private static Font derive(final Display display, final FontData base, final int height, final int style)
	{
		return new Font( display, base.getName(), height, style );
	}

	private static String monospace()
	{
		if ( FeatureFlags.isWindows() )
		{
			return "Consolas";
		}
		if ( FeatureFlags.isMac() )
		{
			return "Menlo";
		}
		return "Monospace";
	}

	/**
	 * The body text of dialogs.
	 */
	@NotNull
	public Font getRegularFont()
	{
		return regularFont;
	}

	/**
	 * Short messages.
	 */
	@NotNull
	public Font getCompactFont()
	{
		return compactFont;
	}

	/**
	 * Messages with details below them.
	 */
	@NotNull
	public Font getWideFont()
	{
		return wideFont;
	}

	/**
	 * A headline message.
	 */
	@NotNull
	public Font getHeadlineFont()
	{
		return headlineFont;
	}

	/**
	 * The message below a headline.
	 */
	@NotNull
	public Font getSubheadlineFont()
	{
		return subheadlineFont;
	}

	/**
	 * File content in viewers: a monospaced font.
	 */
	@NotNull
	public Font getTextFont()
	{
		return textFont;
	}

	public void dispose()
	{
		regularFont.dispose();
		compactFont.dispose();
		wideFont.dispose();
		headlineFont.dispose();
		subheadlineFont.dispose();
		textFont.dispose();
	}
}
