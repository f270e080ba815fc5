package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The stored width of a table column: at 100% scale and at 200% scale (0 when unknown).
 */
public final class ColumnWidth {
    private final String name;
    private final int width;
    private final int width2x;

    public ColumnWidth(@NotNull String name, int width, int width2x) {
        this.name = name;
        this.width = width;
        this.width2x = width2x;
    }

    @NotNull
    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public int getWidth2x() {
        return width2x;
    }
}
