package nortania;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Work that has to happen while the display still exists when the application shuts down. The
 * tasks run once, last registered first, before the display is disposed.
 */
public final class ShutdownTasks
{
	private static final List<Runnable> tasks = new ArrayList<>();

	private ShutdownTasks()
	{
	}

	public static synchronized void add(@NotNull final Runnable task)
	{
		tasks.add( task );
	}

	/**
	 * Runs and forgets every registered task; a failing task does not stop the others.
	 */
	public static void run()
	{
		final List<Runnable> toRun;
		synchronized ( ShutdownTasks.class )
		{
			toRun = new ArrayList<>( tasks );
			tasks.clear();
		}
		for ( int i = toRun.size() - 1; i >= 0; i-- )
		{
			try
			{
				toRun.get( i ).run();
			}
			catch ( final RuntimeException e )
			{
				LoggerFactory.getLogger( "q.swt" ).error( "shutdown task failed", e );
			}
		}
	}
}
