package nortania;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What actions see of the file manager window: the active panel (its root, directory, entry under
 * the cursor and selection), the other panel as the target, and both panels for refreshes.
 */
public interface ActionContext {
    @NotNull
    FilePanel getLeftPanel();

    @NotNull
    FilePanel getRightPanel();

    /**
     * The panel that had the focus last.
     */
    @NotNull
    FilePanel getActivePanel();

    /**
     * The root shown in the active panel.
     */
    @NotNull
    FileRoot getRoot();

    /**
     * The active panel's directory, or null when its root is not a plain directory.
     */
    @Nullable
    Directory getCurrentDirectory();

    /**
     * Same as getCurrentDirectory: the directory the selection comes from.
     */
    @Nullable
    default Directory getSourceDirectory() {
        return getCurrentDirectory();
    }

    /**
     * The other panel's directory, the target of copy, move and unpack.
     */
    @Nullable
    Directory getTargetDirectory();

    /**
     * The entry under the cursor of the active panel.
     */
    @Nullable
    EntryInfo getCurrentEntry();

    @Nullable
    default EntryInfo getEntry() {
        return getCurrentEntry();
    }

    /**
     * The selected entries of the active panel; the entry under the cursor when nothing is
     * selected.
     */
    @NotNull
    Set<EntryInfo> getSelection();

    default int getCount() {
        return getSelection().size();
    }

    /**
     * A handle on the target panel that refreshes it and navigates it when an operation ends.
     */
    @NotNull
    Progress getProgress();

    @NotNull
    default Progress getFinisher() {
        return getProgress();
    }

    /**
     * Called whenever the active panel, its location or its selection changes.
     */
    void addChangeListener(@NotNull Runnable listener);

    void removeChangeListener(@NotNull Runnable listener);
}
