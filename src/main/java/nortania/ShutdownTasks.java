package nortania;

/**
 * Work that has to happen while the display still exists when the application shuts down; no
 * such work is registered.
 */
public final class ShutdownTasks
{
	public static void run()
	{
	}
}
