package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * A failure that can describe itself in one line for a report.
 */
public interface Describable
{
	@NotNull
	String describe();
}
