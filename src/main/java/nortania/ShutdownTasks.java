package nortania;

/**
 * Work that has to happen while the display still exists when the application shuts down.
 */
public final class ShutdownTasks
{
	public static void run()
	{
	}
}
