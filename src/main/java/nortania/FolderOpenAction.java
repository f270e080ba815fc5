package nortania;

import java.nio.file.Path;

import com.miratra.nortania.Session;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens a directory compare for a folder, asking for the second folder.
 */
public final class FolderOpenAction {
    private FolderOpenAction() {
    }

    /**
     * @param session   the session that hosts the window
     */
    public static void run(@Nullable Path dirOrEmpty, @NotNull Session session, @NotNull DialogOptions dialogOptions) {
        throw new UnsupportedOperationException("not yet");
    }
}
