package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The per-run working state that the settings hand out: the temp folder.
 */
public final class Workspace {
    private final TempFolder tempFiles = new TempFolder();

    @NotNull
    public TempFolder getTempFiles() {
        return tempFiles;
    }
}
