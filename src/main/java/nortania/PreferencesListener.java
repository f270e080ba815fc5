package nortania;

/**
 * Told after the user's preferences have changed.
 */
@FunctionalInterface
public interface PreferencesListener {
    void preferencesChanged();
}
