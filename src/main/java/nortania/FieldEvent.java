package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * An input field as the source of a change: listeners and validators receive the field itself, so
 * they tell fields apart by identity (event == someField).
 */
public interface FieldEvent {
	/**
	 * Calls listener after each change of the field's input.
	 */
	void addListener(@NotNull ChangeListener listener);
}
