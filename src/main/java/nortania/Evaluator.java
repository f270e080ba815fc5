package nortania;

import org.jetbrains.annotations.Nullable;

/**
 * Computes a value on the SWT thread for {@link SwtBootstrap#evaluateSync}.
 */
@FunctionalInterface
public interface Evaluator
{
	@Nullable
	Object evaluate();
}
