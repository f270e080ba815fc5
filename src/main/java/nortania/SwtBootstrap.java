/*
 * Creates the application's single SWT Display, records the creating thread as the SWT thread, and
 * offers helpers that run work on that thread, run the event loop and shut the display down. The
 * display lives in displayHolder; the sync and async helpers read it per call, so once
 * disposeDisplay empties the holder new tasks are logged and dropped. The expected order is
 * createDisplay, then runEventLoop on the same thread, then disposeDisplay. Small color helpers
 * that blend or rescale RGB values sit alongside.
 */
package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import com.miratra.q.io.IoUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TaskBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SwtBootstrap
{
	/**
	 * Read once at class load; when true, an outdated or unreadable SWT version ends the process
	 * inside createDisplay.
	 */
	private static final boolean abortOnOutdatedVersion = new @SettingAnnotation( key = "swt.abortForOutdatedVersion", def = true, desc = "Abort if an outdated SWT version has been detected." ) AbortOutdatedOption().getValue();

	private static final VersionHolder displayHolder;
	private static UiExecutor uiExecutor;
	private static Thread swtThread;
	private static String version;
	private static TaskQueue taskQueue;
	private static AppState appState;
	/**
	 * Set by disposeDisplay when called off the SWT thread and read by runEventLoop once its loop
	 * ends; volatile because these are different threads.
	 */
	private static volatile Thread disposingThread;

	static
	{
		displayHolder = new VersionHolder();
	}

	public static Display createDisplay(@NotNull final String appName, @Nullable final String handleLoggerName)
	{
		// Only one display may be created; a second call fails this check while the first is still
		// held.
		Preconditions.check( displayHolder.peek() == null );

		// Each system property is only set when absent, so values given on the command line win.
		if ( Environment.getProperty( "org.eclipse.swt.accessibility.UseIA2" ) == null )
		{
			System.getProperties().put( "org.eclipse.swt.accessibility.UseIA2", "false" );
		}

		if ( FeatureFlags.useSystemTheme() )
		{
			if ( Environment.getProperty( "org.eclipse.swt.display.useSystemTheme" ) == null )
			{
				System.getProperties().put( "org.eclipse.swt.display.useSystemTheme", "true" );
			}
		}

		// Auto-scaling is switched off unless the property is already set or Clipboard.autoScale
		// is true.
		if ( System.getProperties().get( "swt.autoScale" ) == null && !Clipboard.autoScale )
		{
			System.getProperties().put( "swt.autoScale", "false" );
		}

		Display.setAppName( appName );

		final boolean detectLeaks = Environment.getBoolean( "ui.detectLeaks", false );

		final Display result;
		// Device tracking is needed both by the leak detector and by HandleCountLogger, which
		// reads data.objects.
		if ( detectLeaks || handleLoggerName != null )
		{
			final DeviceData data = new DeviceData();
			data.tracking = true;

			result = new Display( data );

			if ( detectLeaks )
			{
				final LeakDetector resLeakDetector = new LeakDetector();
				resLeakDetector.start();
			}

			if ( handleLoggerName != null )
			{
				final int periodSec = Environment.getInt( "ui.handle.logger.period", 1, 3600, 60 );
				// The setting is in seconds, so e.g. 60 becomes a timer of 60000 ms.
				final int periodMillis = periodSec * 1000;
				result.timerExec( periodMillis, new HandleCountLogger( result, handleLoggerName, periodMillis ) );
			}
		}
		else
		{
			result = new Display();
		}

		final NamedLogger logger = LoggerFactory.getLogger( "gui.swt" );
		if ( FeatureFlags.isGtk() )
		{
			logger.info( "Used GTK version: " + getGtkVersion() );
			logger.info( "Used GTK theme  : " + getGtkTheme() );
		}

		final URL resource = Resources.getResource( result.getClass(), "/version.txt" );
		if ( resource != null )
		{
			try (final InputStream stream = resource.openStream())
			{
				version = IoUtils.readString( stream, "UTF-8" );

				final String prefix = "version ";
				// The prefix and surrounding whitespace are cut so only the version number is
				// compared below.
				if ( version.startsWith( prefix ) )
				{
					version = version.substring( prefix.length() ).trim();
				}
				logger.info( "Using SWT " + version );
			}
			catch ( final IOException e )
			{
				logger.error( "Could not read version from " + resource, e );
			}
		}
		else
		{
			logger.error( "No version.txt found in SWT.jar" );
		}

		// A missing version counts as outdated, as does anything compareVersions ranks below
		// 4.700.
		if ( version == null || IntComparator.compareVersions( version, "4.700" ) < 0 )
		{
			if ( abortOnOutdatedVersion )
			{
				System.err.println( "Outdated SWT version detected! Aborting." );
				// The display goes into the holder first because disposeDisplay only disposes what
				// the holder contains.
				displayHolder.replace( result );
				disposeDisplay();
				System.exit( -1 );
			}
			System.err.println( "Outdated SWT version detected. Use at your own risk!" );
		}

		// Written under the class lock that isSwtThread also takes.
		synchronized ( SwtBootstrap.class )
		{
			swtThread = Thread.currentThread();
		}

		displayHolder.replace( result );
		uiExecutor = new UiExecutor( result );
		// Disposing the display also disposes and clears the UiExecutor, so getUiExecutor returns
		// null afterwards.
		result.disposeExec( () ->
		                    {
			                    uiExecutor.dispose();
			                    uiExecutor = null;
		                    } );

		if ( SWT.getPlatform().equals( "win32" ) )
		{
			Win32Support.init( result );
		}

		Clipboard.initialize( result, logger );

		Clipboard.checkDisplay( result, logger );

		appState = new AppState();

		return result;
	}

	@NotNull
	public static String getGtkTheme()
	{
		return Hex.nonNull( System.getProperty( "org.eclipse.swt.internal.gtk.theme" ) );
	}

	@NotNull
	public static String getGtkVersion()
	{
		return Hex.nonNull( System.getProperty( "org.eclipse.swt.internal.gtk.version" ) );
	}

	public static void disposeDisplay()
	{
		// Emptying the holder first makes a repeated call return at once and makes the public sync
		// and async helpers drop new tasks, while the steps below still use the captured display.
		final Display display = (Display)displayHolder.replace( null );
		if ( display == null )
		{
			return;
		}

		// Off the SWT thread the caller exits next with its own code; runEventLoop waits for that.
		if ( !isSwtThread() )
		{
			disposingThread = Thread.currentThread();
		}

		// Shells are disabled on the display thread so their windows take no input while
		// ShutdownTasks run.
		syncExecOn( () ->
		            {
			            final Shell[] shells = display.getShells();
			            for ( final Shell shell : shells )
			            {
				            if ( !shell.isDisposed() )
				            {
					            shell.setEnabled( false );
				            }
			            }
		            }, null, display );

		ShutdownTasks.run();

		// Disposal runs on the display thread; an exception is logged instead of reaching the
		// caller.
		syncExecOn( () ->
		            {
			            try
			            {
				            display.dispose();
			            }
			            catch ( final Exception e )
			            {
				            getLogger().error( "failed to dispose display", e );
			            }
		            }, null, display );
	}

	public static String getSwtVersion()
	{
		return version != null ? version : "???";
	}

	public static UiExecutor getUiExecutor()
	{
		return uiExecutor;
	}

	public static AppState getAppState()
	{
		return appState;
	}

	public static void checkSwtThread()
	{
		if ( isSwtThread() )
		{
			return;
		}

		// The stack trace is printed before throwing so the wrong-thread call is visible even if a
		// caller catches the exception.
		final FileSystemException ise = new FileSystemException( "SWT thread expected, current thread: " + Thread.currentThread() );
		ise.printStackTrace();
		throw ise;
	}

	public static void checkNotSwtThread()
	{
		if ( !isSwtThread() )
		{
			return;
		}

		final FileSystemException ise = new FileSystemException( "No SWT thread expected" );
		ise.printStackTrace();
		throw ise;
	}

	public static void syncExec(@NotNull final Runnable task, @NotNull final Control control)
	{
		// The control's isDisposed is checked on the SWT thread just before the task runs, so a
		// task for a closed control is skipped.
		syncExec( task, () -> control.isDisposed() );
	}

	public static void syncExec(@NotNull final Runnable task, @NotNull final DisposedCheck disposedCheck)
	{
		syncExecOn( task, disposedCheck, (Display)displayHolder.peek() );
	}

	public static void syncExec(@NotNull final Runnable task)
	{
		syncExecOn( task, null, (Display)displayHolder.peek() );
	}

	public static void asyncExec(@NotNull final Runnable task, @NotNull final Control control)
	{
		asyncExecOn( task, () -> control.isDisposed() );
	}

	public static void asyncExec(@NotNull final Runnable task, @NotNull final DisposedCheck disposedCheck)
	{
		asyncExecOn( task, disposedCheck );
	}

	public static void asyncExec(@NotNull final Runnable task)
	{
		asyncExecOn( task, null );
	}

	@Nullable
	public static Object createSync(@NotNull final ObjectCreator creator)
	{
		// On the SWT thread the creator runs directly; elsewhere it is wrapped in an
		// EvaluationTask, run through syncExec, and its result read after syncExec returns.
		if ( isSwtThread() )
		{
			return creator.createObject();
		}

		final EvaluationTask task = new EvaluationTask( () -> creator.createObject() );

		syncExec( task );
		return task.getResult();
	}

	@Nullable
	public static Object evaluateSync(@NotNull final Evaluator evaluator, final @Nullable DisposedCheck disposedCheck)
	{
		// Same scheme as createSync, with the optional disposed check forwarded to syncExec.
		if ( isSwtThread() )
		{
			return evaluator.evaluate();
		}

		final EvaluationTask task = new EvaluationTask( evaluator );

		if ( disposedCheck != null )
		{
			syncExec( task, disposedCheck );
		}
		else
		{
			syncExec( task );
		}

		return task.getResult();
	}

	public static void timerExec(final int milliseconds, @NotNull final Runnable task)
	{
		// Must be called on the SWT thread; without a display the task is logged and dropped.
		checkSwtThread();

		final Display display = (Display)displayHolder.get();
		if ( display == null )
		{
			getLogger().info( "runnable ignored - timer" );
			return;
		}
		display.timerExec( milliseconds, task );
	}

	public static synchronized boolean isSwtThread()
	{
		return isSwtThread( Thread.currentThread() );
	}

	public static synchronized boolean isSwtThread(final Thread thread)
	{
		return swtThread != null && swtThread == thread;
	}

	public static void runEventLoop()
	{
		final Display display = (Display)displayHolder.get();
		if ( display == null )
		{
			return;
		}

		while ( !display.isDisposed() )
		{
			try
			{
				// readAndDispatch returns false when no event is waiting and sleep then blocks
				// until one arrives; any Throwable goes to ErrorHandler so one failing event does
				// not end the loop.
				if ( !display.readAndDispatch() )
				{
					display.sleep();
				}
			}
			catch ( final Throwable e )
			{
				ErrorHandler.handle( e );
			}
		}

		// Lets the thread that disposed the display reach its System.exit before the caller's.
		final Thread disposer = disposingThread;
		if ( disposer != null )
		{
			try
			{
				// The wait is capped at 10 seconds, and an interrupt just ends it.
				disposer.join( 10_000 );
			}
			catch ( final InterruptedException ignored )
			{
			}
		}
	}

	public static void beep()
	{
		checkSwtThread();

		final Display display = (Display)displayHolder.get();
		if ( display == null )
		{
			return;
		}
		display.beep();
	}

	public static void enqueue(@NotNull final QueuedTask task)
	{
		checkSwtThread();

		getTaskQueue().add( task );
	}

	public static TaskQueue getTaskQueue()
	{
		if ( taskQueue == null )
		{
			// Created lazily on first use with the current display, which
			// Preconditions.checkNotNull receives even when absent.
			taskQueue = new TaskQueue( Preconditions.checkNotNull( (Display)displayHolder.get() ) );
		}

		return taskQueue;
	}

	public static RGB blend(final Color from, final Color to, double factor)
	{
		// Linear mix per channel after clamping factor to 0..1: red 100 to red 200 with factor 0.5
		// gives 150.
		factor = MathUtil.clamp( 0.0, factor, 1.0 );
		final int red = MathUtil.clamp( 0, RoundingUtil.round( from.getRed() * ( 1.0 - factor ) + to.getRed() * factor ), 255 );
		final int green = MathUtil.clamp( 0, RoundingUtil.round( from.getGreen() * ( 1.0 - factor ) + to.getGreen() * factor ), 255 );
		final int blue = MathUtil.clamp( 0, RoundingUtil.round( from.getBlue() * ( 1.0 - factor ) + to.getBlue() * factor ), 255 );
		return new RGB( red, green, blue );
	}

	public static RGB adjustSaturationBrightness(final RGB rgb, final double saturationFactor, final double brightnessFactor)
	{
		final float[] hsb = rgb.getHSB();
		// Hue is kept; saturation and brightness are scaled and clamped to 0..1, so saturation 0.6
		// times 2 gives 1.0.
		return new RGB( hsb[0], MathUtil.clamp( 0.0f, (float)( hsb[1] * saturationFactor ), 1.0f ), MathUtil.clamp( 0.0f, (float)( hsb[2] * brightnessFactor ), 1.0f ) );
	}

	public static RGB adjustColor(final Color color, final double saturationFactor, final double brightnessFactor)
	{
		return adjustSaturationBrightness( color.getRGB(), saturationFactor, brightnessFactor );
	}

	@Nullable
	public static TaskBar getSystemTaskBar()
	{
		final Display display = (Display)displayHolder.get();
		if ( display == null )
		{
			return null;
		}

		try
		{
			return display.getSystemTaskBar();
		}
		catch ( final SWTError e )
		{
			// Only a missing-handles error is logged with null returned; any other SWTError is
			// rethrown.
			if ( e.code != SWT.ERROR_NO_HANDLES )
			{
				throw e;
			}

			getLogger().debug( "Could not get system taskbar - ignored", e );
			return null;
		}
	}

	@Nullable
	public static Cursor getSystemCursor(final int identifier)
	{
		checkSwtThread();

		final Display display = (Display)displayHolder.get();
		if ( display != null )
		{
			return display.getSystemCursor( identifier );
		}

		return null;
	}

	private static void asyncExecOn(@NotNull final Runnable task, @Nullable final DisposedCheck disposedCheck)
	{
		final Display display = (Display)displayHolder.peek();
		if ( display == null )
		{
			getLogger().debug( "runnable ignored - later" );
			return;
		}

		// Created on the calling thread so its stack trace records where the task was submitted; a
		// task failure becomes its cause and is thrown on the display thread.
		final FileSystemException exceptionHolder = new FileSystemException();

		display.asyncExec( () ->
		                   {
			                   try
			                   {
				                   // The disposed check runs on the display thread when the task
				                   // executes, not when it is queued.
				                   if ( disposedCheck != null )
				                   {
					                   if ( disposedCheck.isDisposed() )
					                   {
						                   return;
					                   }
				                   }

				                   task.run();
			                   }
			                   catch ( final Exception e )
			                   {
				                   exceptionHolder.initCause( e );
				                   throw exceptionHolder;
			                   }
		                   } );
	}

	private static void syncExecOn(@NotNull final Runnable task, @Nullable final DisposedCheck disposedCheck, @Nullable final Display display)
	{
		// On the SWT thread the task runs inline, after the same disposed check.
		if ( isSwtThread() )
		{
			if ( disposedCheck != null )
			{
				if ( disposedCheck.isDisposed() )
				{
					return;
				}
			}

			task.run();
			return;
		}

		// Off the SWT thread with no display, the task is logged and dropped.
		if ( display == null )
		{
			getLogger().debug( "runnable ignored - thread" );
			return;
		}

		final FileSystemException exceptionHolder = new FileSystemException();
		display.syncExec( () ->
		                  {
			                  // The disposed check sits outside the try, so an exception from it
			                  // is not wrapped in exceptionHolder.
			                  if ( disposedCheck != null )
			                  {
				                  if ( disposedCheck.isDisposed() )
				                  {
					                  return;
				                  }
			                  }

			                  try
			                  {
				                  task.run();
			                  }
			                  catch ( final Exception e )
			                  {
				                  exceptionHolder.initCause( e );
				                  throw exceptionHolder;
			                  }
		                  } );
	}

	private static NamedLogger getLogger()
	{
		return LoggerFactory.getLogger( "q.swt" );
	}
}
