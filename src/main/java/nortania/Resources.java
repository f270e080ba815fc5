package nortania;

import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds class path resources.
 */
public final class Resources
{
	/**
	 * The resource named relative to the class (absolute with a leading '/'), as the class's own
	 * loader finds it; null when it does not exist.
	 */
	@Nullable
	public static URL getResource(@NotNull final Class<?> owner, @NotNull final String name)
	{
		return owner.getResource( name );
	}
}
