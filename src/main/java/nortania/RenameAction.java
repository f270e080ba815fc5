/*
 * Opens a name prompt for the entry under the cursor and, on OK, moves the entry from its resolved
 * path to the path the dialog returns, using the file operations helper. canExecute and execute
 * apply the same guard: there must be a current directory and an entry, and the entry must not be
 * the parent entry. The OK callback ignores an unchanged path and refuses an existing directory
 * target with an error. It asks before replacing an existing file and reports any IOException
 * through a FileErrorHandler. release is called after a move or a reported IOException.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.jetbrains.annotations.NotNull;

/**
 * Renames the entry under the cursor to a name the user enters. A name with directories moves the
 * entry there; an existing target is replaced only after the user agrees.
 */
public final class RenameAction extends BaseAction {
    private final TaskQueue host;
    private final FileOperations fileOps;
    private final Settings config;

    public RenameAction(ActionContext context, TaskQueue host, AppContext app) {
        super(context);
        this.host = host;
        fileOps = app.getFileOperations();
        config = app.getListenerHub();
        init();
    }

    @Override
    protected boolean canExecute(@NotNull ActionContext context) {
        final EntryInfo entry = context.getEntry();
        return super.canExecute(context) && context.getCurrentDirectory() != null && entry != null && !entry.isParentEntry();
    }

    @Override
    protected void execute(@NotNull ActionContext context) {
        final Directory directory = context.getCurrentDirectory();
        final EntryInfo entry = context.getEntry();
        // Repeats the canExecute guard, so a stale enabled state cannot start a rename on a
        // missing or parent entry.
        if (directory == null || entry == null || entry.isParentEntry()) {
            return;
        }
        final String title = "Rename";
        // source is the full path used for the comparison and the move; the dialog is prefilled
        // with the entry's bare name.
        final Path source = directory.resolvePath(entry);
        final NamePromptDialog dialog = new NamePromptDialog(source, Paths.get(entry.getName()), title, "Rename '" + entry.getName() + "'",
                "Enter the new name.", title, host.getDialogOptions());
        dialog.setOkAction(new PromptAction() {
            @Override
            protected void execute() {
                final Path target = dialog.getResultPath();
                // Confirming the unchanged name does nothing.
                if (target.equals(source)) {
                    return;
                }
                final FileErrorHandler handler = new FileErrorHandler(title, config, host.getDialogOptions());
                try {
                    // A name differing only in case names the same file on some file systems.
                    final boolean sameFile = Files.exists(target, LinkOption.NOFOLLOW_LINKS) && Files.isSameFile(source, target);
                    // NOFOLLOW_LINKS makes a symbolic link at the target count as existing even
                    // when it points nowhere. When sameFile is true, for example renaming 'a.txt'
                    // to 'A.TXT' on a case-insensitive file system, the plain move runs without an
                    // overwrite question.
                    if (!sameFile && Files.exists(target, LinkOption.NOFOLLOW_LINKS)) {
                        // An existing directory is never replaced and produces an error message
                        // instead of the question; declining the question for a file returns
                        // without a message.
                        if (Files.isDirectory(target, LinkOption.NOFOLLOW_LINKS) || !handler.confirmOverwrite(source, target)) {
                            if (Files.isDirectory(target, LinkOption.NOFOLLOW_LINKS)) {
                                handler.showMoveError(source, target, new IOException("'" + target + "' already exists."));
                            }
                            return;
                        }
                        // REPLACE_EXISTING is passed only after the user has agreed to the
                        // overwrite.
                        fileOps.move(source, target, StandardCopyOption.REPLACE_EXISTING);
                    } else {
                        fileOps.move(source, target);
                    }
                } catch (IOException e) {
                    handler.showMoveError(source, target, e);
                }
                fileOps.release();
            }
        });
    }
}
