package nortania;

import java.io.File;
import java.nio.file.Path;

import com.miratra.nortania.Session;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens a merge of a left and a right file into a merge file; missing files are asked for first.
 */
public final class FileMergeAction {
    /**
     * @param mergeFile the file the merge is saved into, or null
     * @param session   the session that hosts the window
     */
    public static void run(@Nullable File mergeFile, @Nullable File leftFile, @Nullable File rightFile, @NotNull Session session,
       @NotNull DialogOptions dialogOptions) {
        Path[] paths = {leftFile != null ? leftFile.toPath() : null, rightFile != null ? rightFile.toPath() : null,
           mergeFile != null ? mergeFile.toPath() : null};
        if (mergeFile == null || leftFile == null || rightFile == null) {
            paths = PathsDialog.ask("File Merge", new String[] {"Left file", "Right file", "Merge file"}, paths, "Merge", dialogOptions);
            if (paths == null) {
                return;
            }
        }
        CompareWindow.open(session.getDisplay(), paths[0], paths[1], paths[2], dialogOptions);
    }
}
