package nortania;

import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.jetbrains.annotations.NotNull;

/**
 * Display helpers: the scale factor the UI is drawn with, monitor lookup, text measuring, and
 * copying text to the system clipboard. Unless SWT's own auto-scaling is switched on
 * (ui.swtAutoScale), SWT draws unscaled and the UI multiplies its sizes by the integer scale
 * factor of the display (its DPI / 96).
 */
public final class Clipboard {
	/**
	 * Whether SWT scales by itself; then the UI's own scale factor is 1.
	 */
	public static final boolean autoScale = Environment.getBoolean( "ui.swtAutoScale", false );

	private static volatile int scaleFactor;

	/**
	 * Determines the scale factor from the display; called once the display exists.
	 */
	public static void initialize(@NotNull final Display display, @NotNull final NamedLogger logger)
	{
		scaleFactor = computeScaleFactor( display );
		logger.info( "UI scale factor: " + scaleFactor + ( autoScale ? " (SWT auto-scaling)" : "" ) );
	}

	/**
	 * Logs the monitors of the display and warns when there is none.
	 */
	public static void checkDisplay(@NotNull final Display display, @NotNull final NamedLogger logger)
	{
		final Monitor[] monitors = display.getMonitors();
		if ( monitors.length == 0 )
		{
			logger.warn( "No monitor detected" );
			return;
		}
		final Monitor primary = display.getPrimaryMonitor();
		for ( final Monitor monitor : monitors )
		{
			logger.info( "Monitor " + monitor.getBounds() + ", zoom " + monitor.getZoom() + "%" + ( monitor.equals( primary ) ? " (primary)" : "" ) );
		}
	}

	/**
	 * The integer factor sizes are multiplied with, at least 1.
	 */
	public static int getScaleFactor(@NotNull final Control control)
	{
		final int factor = scaleFactor;
		return factor > 0 ? factor : computeScaleFactor( control.getDisplay() );
	}

	/**
	 * Same as {@link #getScaleFactor}.
	 */
	public static int getScale(@NotNull final Control control)
	{
		return getScaleFactor( control );
	}

	private static int computeScaleFactor(final Display display)
	{
		if ( autoScale )
		{
			return 1;
		}
		final Point dpi = display.getDPI();
		return Math.max( 1, Math.round( dpi.x / 96f ) );
	}

	/**
	 * The bounds of the monitor showing the point, or of the primary monitor when none does.
	 */
	@NotNull
	public static Rectangle getMonitorBounds(@NotNull final Point point, @NotNull final Display display)
	{
		for ( final Monitor monitor : display.getMonitors() )
		{
			final Rectangle bounds = monitor.getBounds();
			if ( bounds.contains( point ) )
			{
				return bounds;
			}
		}
		return display.getPrimaryMonitor().getBounds();
	}

	/**
	 * Puts the text on the system clipboard. Must be called on the UI thread.
	 */
	public static void copyText(@NotNull final String text, @NotNull final Display display)
	{
		final org.eclipse.swt.dnd.Clipboard clipboard = new org.eclipse.swt.dnd.Clipboard( display );
		try
		{
			clipboard.setContents( new Object[] { text }, new Transfer[] { TextTransfer.getInstance() } );
		}
		finally
		{
			clipboard.dispose();
		}
	}
}
