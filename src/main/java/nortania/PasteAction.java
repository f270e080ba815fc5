/*
 * Reads file paths from the clipboard through SWT's FileTransfer and copies each into the current
 * directory under its own file name, walking directories fully. Each entry is checked first: a
 * path pasted onto itself or into its own subtree fails, and an existing target needs the user's
 * consent, where declining skips only that entry. The first IOException shows an error and stops
 * the remaining entries, after which the active panel is refreshed.
 */
package nortania;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Copies the files on the clipboard (copied in this or another file manager) into the current
 * directory. An existing target is replaced only after the user agrees.
 */
public final class PasteAction extends BaseAction {
    private final Display display;

    public PasteAction(ActionContext context, Display display) {
        super(context);
        this.display = display;
        init();
    }

    @Override
    protected boolean canExecute(@NotNull ActionContext context) {
        // Enabled only while there is a current directory; execute checks it again and returns on
        // null.
        return super.canExecute(context) && context.getCurrentDirectory() != null;
    }

    @Override
    protected void execute(@NotNull ActionContext context) {
        final Directory directory = context.getCurrentDirectory();
        if (directory == null) {
            return;
        }
        // Null when the clipboard holds no file list; that and an empty list return before the
        // panel refresh.
        final String[] files = readClipboard();
        if (files == null || files.length == 0) {
            return;
        }
        final String title = "Paste";
        final DialogOptions dialogOptions = new DialogOptions(context.getActivePanel().getTable().getShell());
        for (String file : files) {
            final Path source = Paths.get(file);
            // The target keeps the source's file name; e.g. /a/b.txt pasted into /d gives
            // /d/b.txt.
            final Path target = directory.getPath().resolve(String.valueOf(source.getFileName()));
            try {
                // equals catches pasting into the source's own directory; startsWith catches a
                // folder pasted into its subtree, e.g. /d into /d/sub gives /d/sub/d.
                if (target.equals(source) || target.startsWith(source)) {
                    throw new IOException("'" + source + "' cannot be pasted into itself.");
                }
                // NOFOLLOW_LINKS makes a link at the target count as existing even when it points
                // nowhere.
                if (Files.exists(target, LinkOption.NOFOLLOW_LINKS)) {
                    if (!ApplicationImages.confirm(MessageDialog.WARNING, title, "Should '" + OverwritePrompt.getFileNameText(target) + "' be overwritten?",
                            OverwritePrompt.getPathText(target), "Overwrite", true, dialogOptions)) {
                        // Declining skips this entry and goes on with the next one.
                        continue;
                    }
                }
                copyTree(source, target);
            } catch (IOException e) {
                ApplicationImages.showError(title, "Pasting '" + OverwritePrompt.getFileNameText(source) + "' failed.",
                        OverwritePrompt.getErrorMessage(e), false, dialogOptions);
                // After the first failure the remaining entries are not pasted.
                break;
            }
        }
        context.getActivePanel().refresh();
    }

    @Nullable
    private String[] readClipboard() {
        // The clipboard holds native resources, so it is disposed in finally even when getContents
        // throws.
        final Clipboard clipboard = new Clipboard(display);
        try {
            return (String[]) clipboard.getContents(FileTransfer.getInstance());
        } finally {
            clipboard.dispose();
        }
    }

    /**
     * Copies a file, link or directory tree; files keep their modification time.
     */
    private static void copyTree(Path source, Path target) throws IOException {
        Files.walkFileTree(source, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                // Resolving the relative part as a string lets source and target belong to
                // different file systems.
                final Path copy = target.resolve(source.relativize(dir).toString());
                // An existing directory is merged into; createDirectories also creates the top of
                // the target tree.
                if (!Files.isDirectory(copy, LinkOption.NOFOLLOW_LINKS)) {
                    Files.createDirectories(copy);
                }
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                final Path copy = target.resolve(source.relativize(file).toString());
                // REPLACE_EXISTING overwrites files the user agreed to replace, COPY_ATTRIBUTES
                // keeps the modification time, and NOFOLLOW_LINKS copies a link as a link.
                Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES, LinkOption.NOFOLLOW_LINKS);
                return FileVisitResult.CONTINUE;
            }
        });
    }
}
