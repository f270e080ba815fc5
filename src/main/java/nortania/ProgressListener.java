package nortania;

/**
 * Marks the listener of one copy or extraction, the object its error callbacks go to while the
 * progress itself is reported through {@link PackOptions}.
 */
public interface ProgressListener {
}
