package nortania;

/**
 * Refreshes the file manager's panels after something changed outside a single panel.
 */
@FunctionalInterface
public interface Refresher {
    void refresh();
}
