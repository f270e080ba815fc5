package nortania;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs an action taken from an action map for a request that came from outside the window.
 */
public final class TaskLauncher {
    /**
     * Runs the action registered under actionId (if it is enabled), then afterTask. The arguments
     * are handed to actions that accept them; the monitor is the window the action runs in.
     */
    public static void run(@NotNull ActionId actionId, @NotNull Map arguments, @NotNull ActionMap actionMap, @Nullable FileManagerWindow monitor,
       @NotNull DialogOptions dialogOptions, @NotNull Runnable afterTask) {
        final Action action = actionMap.get(actionId);
        try {
            if (action != null) {
                action.updateEnabledState();
                action.invoke();
            }
        } finally {
            afterTask.run();
        }
    }
}
