package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Whether anonymous usage statistics are sent.
 */
public final class StatisticsSettings {
    private final Preferences2 node;
    private final Runnable changeListener;

    StatisticsSettings(@NotNull Preferences2 node, @NotNull Runnable changeListener) {
        this.node = node;
        this.changeListener = changeListener;
    }

    public boolean isEnabled() {
        return node.getBoolean("enabled", false);
    }

    public void setEnabled(boolean enabled) {
        node.setBoolean("enabled", enabled);
        changeListener.run();
    }
}
