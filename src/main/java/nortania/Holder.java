package nortania;

import org.jetbrains.annotations.Nullable;

/**
 * Read access to a value held by someone else.
 */
public interface Holder<T>
{
	@Nullable
	T get();
}
