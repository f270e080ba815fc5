/*
 * Pairs a pixel rectangle with a style range's string; measure builds these and getTextAt searches
 * them.
 */
package nortania;

import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;

final class TextHit
{
	final Rectangle bounds;
	final String text;

	TextHit(@NotNull final Rectangle bounds, @NotNull final String text)
	{
		super();

		this.bounds = bounds;
		this.text = text;
	}
}
