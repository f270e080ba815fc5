package nortania;

/**
 * Where a long running update step reports its state: the same progress sink as {@link PackOptions}.
 */
public interface ProgressReporter extends PackOptions {
}
