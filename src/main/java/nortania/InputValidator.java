package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Checks the input of a field; event is the field whose input is checked.
 */
public interface InputValidator {
	void validate(@NotNull FieldEvent event) throws ValidationException;
}
