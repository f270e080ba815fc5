package nortania;

import java.nio.file.Path;

import com.miratra.nortania.Session;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the welcome dialog, which suggests a second path (from the clipboard) and starts a compare.
 */
public final class WelcomeAction {
    private WelcomeAction() {
    }

    /**
     * @param firstPath the path given on the command line, or null
     * @param session   the session that hosts the window
     */
    public static void run(@Nullable Path firstPath, @NotNull Session session, @NotNull DialogOptions dialogOptions) {
        throw new UnsupportedOperationException("not yet");
    }
}
