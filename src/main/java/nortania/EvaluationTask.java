package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs an evaluator and keeps its value, so a thread that waited in syncExec can read it.
 */
final class EvaluationTask implements Runnable
{
	private final Evaluator evaluator;
	private volatile Object result;

	EvaluationTask(@NotNull final Evaluator evaluator)
	{
		this.evaluator = evaluator;
	}

	@Override
	public void run()
	{
		result = evaluator.evaluate();
	}

	/**
	 * Null until run has finished, and when the task was skipped.
	 */
	@Nullable
	Object getResult()
	{
		return result;
	}
}
