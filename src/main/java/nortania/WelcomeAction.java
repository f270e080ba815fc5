package nortania;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.miratra.nortania.Session;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the welcome dialog, which suggests a second path (from the clipboard) and starts a compare.
 */
public final class WelcomeAction {
    /**
     * @param firstPath the path given on the command line, or null
     * @param session   the session that hosts the window
     */
    public static void run(@Nullable Path firstPath, @NotNull Session session, @NotNull DialogOptions dialogOptions) {
        final Path[] paths = PathsDialog.ask("Welcome", new String[] {"First path", "Second path"},
           new Path[] {firstPath, getClipboardPath(session.getDisplay())}, "Compare", dialogOptions);
        if (paths == null) {
            return;
        }
        if (Files.isDirectory(paths[0]) && Files.isDirectory(paths[1])) {
            FolderOpenAction.compare(paths[0], paths[1], null, true, session.getContext().getUserPrefs().getSyncSetup(),
               session.getContext().getListenerHub(), dialogOptions);
        } else {
            FileCompareAction.run(null, paths[0].toFile(), paths[1].toFile(), session, dialogOptions);
        }
    }

    /**
     * The absolute path of an existing file or folder that the clipboard holds as text, or null.
     */
    @Nullable
    private static Path getClipboardPath(@NotNull Display display) {
        final Clipboard clipboard = new Clipboard(display);
        try {
            final Object text = clipboard.getContents(TextTransfer.getInstance());
            final Path path = text instanceof String ? Paths.get(((String) text).trim()) : null;
            return path != null && path.isAbsolute() && Files.exists(path) ? path : null;
        } catch (InvalidPathException e) {
            return null;
        } finally {
            clipboard.dispose();
        }
    }
}
