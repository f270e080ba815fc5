/*
 * Fills styled text for an element and tells whether cells right-align.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

public interface TextProvider
{
	void fillText(@NotNull Object element, boolean isSelected, @NotNull StyledTextSink out);

	boolean isRightAligned();
}
