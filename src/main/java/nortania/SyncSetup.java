package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * How compares and syncs started from the file manager decide that two files are equal.
 */
public final class SyncSetup {
    private final Preferences2 node;
    private final Runnable changeListener;

    SyncSetup(@NotNull Preferences2 node, @NotNull Runnable changeListener) {
        this.node = node;
        this.changeListener = changeListener;
    }

    /** Compare the contents, not only size and modification time. */
    public boolean isCompareContents() {
        return node.getBoolean("compareContents", false);
    }

    public void setCompareContents(boolean compareContents) {
        node.setBoolean("compareContents", compareContents);
        changeListener.run();
    }

    /** Modification times this many seconds apart still count as equal. */
    public int getTimeToleranceSeconds() {
        return node.getInt("timeToleranceSeconds", 2);
    }

    public void setTimeToleranceSeconds(int seconds) {
        node.setInt("timeToleranceSeconds", Math.max(0, seconds));
        changeListener.run();
    }
}
