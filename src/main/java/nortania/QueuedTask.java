package nortania;

/**
 * Work queued on the UI thread through {@link SwtBootstrap#enqueue}; it runs after the current
 * event has been handled, one task after the other.
 */
@FunctionalInterface
public interface QueuedTask
{
	void run();
}
