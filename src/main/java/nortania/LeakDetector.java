package nortania;

import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.widgets.Display;

/**
 * Watches the graphics resources of a display created with object tracking and logs whenever
 * their number grew since the last check (every ui.detectLeaks.period seconds).
 */
public final class LeakDetector
{
	private final Display display;
	private final int periodMillis;
	private int lastCount;

	/**
	 * Watches the display of the current (SWT) thread.
	 */
	public LeakDetector()
	{
		display = Preconditions.checkNotNull( Display.getCurrent() );
		periodMillis = Environment.getInt( "ui.detectLeaks.period", 1, 3600, 30 ) * 1000;
	}

	public void start()
	{
		lastCount = countObjects();
		display.timerExec( periodMillis, this::check );
	}

	private void check()
	{
		if ( display.isDisposed() )
		{
			return;
		}
		final int count = countObjects();
		if ( count > lastCount )
		{
			LoggerFactory.getLogger( "q.swt.leaks" ).warn( "Graphics resources grew from " + lastCount + " to " + count );
		}
		lastCount = count;
		display.timerExec( periodMillis, this::check );
	}

	private int countObjects()
	{
		final DeviceData data = display.getDeviceData();
		return data.objects != null ? data.objects.length : 0;
	}
}
