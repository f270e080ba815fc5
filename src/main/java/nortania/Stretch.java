package nortania;

/**
 * How a TableGrid track takes space beyond its content.
 */
public enum Stretch {
    /**
     * Keeps its content size (or its fixed size).
     */
    NONE,
    /**
     * Shares the leftover space with the other FILL tracks.
     */
    FILL,
    /**
     * Grows only to fit content that spans it.
     */
    GROW
}
