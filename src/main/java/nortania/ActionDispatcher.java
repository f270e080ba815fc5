package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Runs an invoked action; the menu builder's dispatcher also refreshes the other actions'
 * enabled state afterwards.
 */
public interface ActionDispatcher {
    void dispatch(@NotNull Action action);
}
