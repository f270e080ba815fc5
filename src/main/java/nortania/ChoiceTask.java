package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Asks the user through a dialog and returns the answer. The dialog is created and shown on the
 * UI thread, so a task may be run from any thread; a background thread waits for the answer.
 * The answer is the id of the pressed button (for a button list its index), -1 when the dialog
 * was closed without one.
 */
public abstract class ChoiceTask {

	/**
	 * Creates the dialog; called on the UI thread.
	 */
	@NotNull
	protected abstract Dialog createDialog();

	/**
	 * Shows the dialog and returns the pressed button's id, or -1.
	 */
	public final int choose() {
		final Object choice = SwtBootstrap.evaluateSync(() -> createDialog().open(), null);
		return choice instanceof Integer ? (Integer) choice : -1;
	}

	/**
	 * Same as {@link #choose()}.
	 */
	public final int getChoice() {
		return choose();
	}

	/**
	 * Same as {@link #choose()}.
	 */
	public final int open() {
		return choose();
	}

	/**
	 * Same as {@link #choose()}.
	 */
	public final int show() {
		return choose();
	}

	/**
	 * Same as {@link #choose()}.
	 */
	public final int execute() {
		return choose();
	}

	/**
	 * Shows the dialog and tells whether its first button (the confirming one) was pressed.
	 */
	public final boolean confirm() {
		return choose() == 0;
	}
}
