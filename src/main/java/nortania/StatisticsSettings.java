/*
 * Reads whether statistics are sent from the given preferences node; a missing "enabled" entry
 * counts as off.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Whether anonymous usage statistics are sent.
 */
public final class StatisticsSettings {
    private final PreferencesNode node;

    StatisticsSettings(@NotNull PreferencesNode node) {
        this.node = node;
    }

    public boolean isEnabled() {
        return node.getBoolean("enabled", false);
    }
}
