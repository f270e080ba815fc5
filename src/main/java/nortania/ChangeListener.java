package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Told when the input of a field changed; e is the field.
 */
@FunctionalInterface
public interface ChangeListener {
	void onChange(@NotNull FieldEvent e);
}
