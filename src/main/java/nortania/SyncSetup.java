package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * How compares and syncs started from the file manager decide that two files are equal.
 */
public final class SyncSetup {
    private final PreferencesNode node;

    SyncSetup(@NotNull PreferencesNode node) {
        this.node = node;
    }

    /** Compare the contents, not only size and modification time. */
    public boolean isCompareContents() {
        return node.getBoolean("compareContents", false);
    }

    /** Modification times this many seconds apart still count as equal. */
    public int getTimeToleranceSeconds() {
        return node.getInt("timeToleranceSeconds", 2);
    }
}
