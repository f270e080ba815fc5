package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a task under a progress window.
 */
public final class ProgressRunner
{
	/**
	 * Same as {@link ProgressDialogs#runWithProgress(ProgressDialogs.Task, ProcessEnvironment, ProgressOptions, boolean, boolean, DialogOptions)}.
	 */
	public static void run(@NotNull ProgressDialogs.Task task, @NotNull ProcessEnvironment environment, @NotNull ProgressOptions options, boolean cancelable, boolean wait,
			@NotNull DialogOptions dialogOptions) {
		ProgressDialogs.runWithProgress(task, environment, options, cancelable, wait, dialogOptions);
	}
}
