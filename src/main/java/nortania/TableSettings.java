package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Names a table for its customizers; the name also keys its stored column widths.
 */
public final class TableSettings {
    private final String name;

    public TableSettings(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }
}
