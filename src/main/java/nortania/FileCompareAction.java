package nortania;

import java.io.File;
import java.nio.file.Path;

import com.miratra.nortania.Session;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens a compare of two files side by side; missing files are asked for first. A folder on one side
 * stands for the file of the other side's name in it.
 */
public final class FileCompareAction {
    /**
     * @param baseFile not used: a compare has no base file
     * @param session   the session that hosts the window
     */
    public static void run(@Nullable File baseFile, @Nullable File leftFile, @Nullable File rightFile, @NotNull Session session,
       @NotNull DialogOptions dialogOptions) {
        Path left = leftFile != null ? leftFile.toPath() : null;
        Path right = rightFile != null ? rightFile.toPath() : null;
        if (left == null || right == null) {
            final Path[] paths = PathsDialog.ask("File Compare", new String[] {"Left file", "Right file"}, new Path[] {left, right}, "Compare",
               dialogOptions);
            if (paths == null) {
                return;
            }
            left = paths[0];
            right = paths[1];
        }
        if (left.toFile().isDirectory() && right.getFileName() != null) {
            left = left.resolve(right.getFileName());
        } else if (right.toFile().isDirectory() && left.getFileName() != null) {
            right = right.resolve(left.getFileName());
        }
        CompareWindow.open(session.getDisplay(), left, right, null, dialogOptions);
    }
}
