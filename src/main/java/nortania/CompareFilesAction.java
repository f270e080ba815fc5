/*
 * Picks the two files to compare and passes them, possibly null, to
 * FileManagerCallbacks.compareFiles. When exactly two paths of the current directory are selected,
 * they are compared with each other. Otherwise the entry under the cursor is paired with the
 * same-named path in the target directory.
 */
package nortania;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Compares two files: the two selected ones of the current panel, else the file under the cursor
 * with the file of the same name in the other panel's directory. A missing side is asked for by
 * the compare.
 */
public final class CompareFilesAction extends BaseAction {
    private final FileManagerCallbacks callbacks;
    private final DialogOptions dialogOptions;

    public CompareFilesAction(ActionContext context, FileManagerCallbacks callbacks, DialogOptions dialogOptions) {
        super(context);
        this.callbacks = callbacks;
        this.dialogOptions = dialogOptions;
        init();
    }

    @Override
    protected boolean canExecute(@NotNull ActionContext context) {
        return super.canExecute(context) && context.getCurrentDirectory() != null && context.getEntry() != null;
    }

    @Override
    protected void execute(@NotNull ActionContext context) {
        final Directory directory = context.getCurrentDirectory();
        if (directory == null) {
            return;
        }
        final Set<Path> selected = directory.filter(context.getSelection());
        Path left = null;
        Path right = null;
        // Any other selection count, including one or three, falls back to the entry under the
        // cursor.
        if (selected.size() == 2) {
            final Iterator<Path> iterator = selected.iterator();
            left = iterator.next();
            right = iterator.next();
        } else {
            final EntryInfo entry = context.getEntry();
            // The parent entry is skipped, which leaves both sides null.
            if (entry != null && !entry.isParentEntry()) {
                left = directory.resolvePath(entry);
                right = findCounterpart(context.getTargetDirectory(), entry);
            }
        }
        callbacks.compareFiles(left, right, dialogOptions);
    }

    @Nullable
    private static Path findCounterpart(@Nullable Directory targetDirectory, EntryInfo entry) {
        if (targetDirectory == null) {
            return null;
        }
        final Path path = targetDirectory.resolvePath(entry);
        // Only an existing counterpart is returned, so a name missing in the target directory
        // leaves the right side null.
        return Files.exists(path) ? path : null;
    }
}
