package nortania;

import org.jetbrains.annotations.Nullable;

/**
 * An {@link Evaluator} that creates an object, for {@link SwtBootstrap#createSync}.
 */
@FunctionalInterface
public interface ObjectCreator extends Evaluator
{
	@Nullable
	Object createObject();

	@Override
	@Nullable
	default Object evaluate()
	{
		return createObject();
	}
}
