package nortania;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Compares the entries selected in the file manager's two panels: a directory compare of the two
 * panels' folders limited to the selected names.
 */
public final class CompareSelectionAction {
    /**
     * @param window    the file manager window whose selections are compared
     * @param syncSetup the compare and sync options
     */
    public static void run(@NotNull FileManagerWindow window, @NotNull SyncSetup syncSetup, boolean hiddenFiles, @NotNull DialogOptions dialogOptions) {
        final Set<String> names = new HashSet<>();
        for (FilePanel panel : new FilePanel[] {window.getLeftPanel(), window.getRightPanel()}) {
            for (EntryInfo entry : panel.getSelection()) {
                names.add(entry.getName());
            }
        }
        window.comparePanels(names.isEmpty() ? null : names, hiddenFiles, syncSetup, dialogOptions);
    }
}
