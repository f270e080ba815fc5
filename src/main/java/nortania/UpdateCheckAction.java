package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Asks the update source whether a newer version exists and shows the matching notice.
 */
public final class UpdateCheckAction {
    private UpdateCheckAction() {
    }

    public static void run(@NotNull ProcessEnvironment taskRunner, @NotNull DialogOptions dialogOptions) {
        throw new UnsupportedOperationException("not yet");
    }
}
