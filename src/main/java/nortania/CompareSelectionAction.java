package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Compares the entries selected in the file manager's two panels.
 */
public final class CompareSelectionAction {
    private CompareSelectionAction() {
    }

    /**
     * @param window    the file manager window whose selections are compared
     * @param syncSetup the compare and sync options
     */
    public static void run(@NotNull FileManagerWindow window, @NotNull SyncSetup syncSetup, boolean hiddenFiles, @NotNull DialogOptions dialogOptions) {
        throw new UnsupportedOperationException("not yet");
    }
}
