package nortania;

import org.jetbrains.annotations.Nullable;

/**
 * Input that cannot be accepted. The message, if any, is shown to the user; without one the input
 * is only refused.
 */
public class ValidationException extends Exception {
	public ValidationException() {
		super();
	}

	public ValidationException(@Nullable final String message) {
		super(message);
	}
}
