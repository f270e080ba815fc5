package nortania;

import java.io.File;

import com.miratra.nortania.Session;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens a merge of a left and a right file into a merge file; missing files are asked for first.
 */
public final class FileMergeAction {
    private FileMergeAction() {
    }

    /**
     * @param baseFile the common base file, or null
     * @param session   the session that hosts the window
     */
    public static void run(@Nullable File baseFile, @Nullable File leftFile, @Nullable File rightFile, @NotNull Session session,
       @NotNull DialogOptions dialogOptions) {
        throw new UnsupportedOperationException("not yet");
    }
}
