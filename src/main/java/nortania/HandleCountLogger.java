/*
 * Periodically logs how many tracked graphics handles a display holds, split by type, and
 * reschedules itself on the display's timer after each run.
 */
package nortania;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Display;

class HandleCountLogger implements Runnable
{
	final Display display;
	final String loggerName;
	final int periodMillis;
	/**
	 * Keeps the previous report so an unchanged count is not logged again.
	 */
	private String lastReport;

	HandleCountLogger(final Display display, final String loggerName, final int periodMillis)
	{
		super();

		this.display = display;
		this.loggerName = loggerName;
		this.periodMillis = periodMillis;
	}

	@Override
	public void run()
	{
		final DeviceData data = display.getDeviceData();

		final NamedLogger logger = LoggerFactory.getLogger( loggerName );
		int countColors = 0;
		int countCursors = 0;
		int countFonts = 0;
		int countImages = 0;
		int countTextLayouts = 0;
		int countOther = 0;
		// data.objects lists the resources the display tracks; createDisplay turns tracking on
		// before scheduling this logger. Each object falls into exactly one bucket, so the counts
		// add up to the array length.
		for ( final Object object : data.objects )
		{
			if ( object instanceof Color )
			{
				++countColors;
			}
			else if ( object instanceof Cursor )
			{
				++countCursors;
			}
			else if ( object instanceof Font )
			{
				++countFonts;
			}
			else if ( object instanceof Image )
			{
				++countImages;
			}
			else if ( object instanceof TextLayout )
			{
				++countTextLayouts;
			}
			else
			{
				++countOther;
			}
		}

		final String report = data.objects.length + " handles used: " + countColors + " colors, " + countCursors + " cursors, " + countFonts + " fonts, " + countImages + " images, " + countTextLayouts + " textLayouts, " + countOther + " others";
		if ( !report.equals( lastReport ) )
		{
			lastReport = report;
			logger.info( report );
		}

		// Rescheduling at the end makes the check repeat every periodMillis on the display thread.
		display.timerExec( periodMillis, this );
	}
}
