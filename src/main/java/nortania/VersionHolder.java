package nortania;

import org.jetbrains.annotations.Nullable;

/**
 * A value that any thread may read and replace; every change counts as a new version of it.
 */
public final class VersionHolder<T> implements Holder<T>
{
	private T value;

	@Override
	@Nullable
	public synchronized T get()
	{
		return value;
	}

	/**
	 * Reads the value without expecting one; same as get.
	 */
	@Nullable
	public synchronized T peek()
	{
		return value;
	}

	public synchronized void set(@Nullable final T value)
	{
		this.value = value;
	}

	/**
	 * Sets the value and returns the one it replaces.
	 */
	@Nullable
	public synchronized T replace(@Nullable final T value)
	{
		final T previous = this.value;
		this.value = value;
		return previous;
	}
}
