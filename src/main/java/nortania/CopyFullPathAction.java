/*
 * Copies the selected entry's full path to the clipboard, built by resolving the entry's relative
 * path against the root's path. The action is enabled only when the base rules pass and there is a
 * current entry.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CopyFullPathAction extends CopyPathAction {
    CopyFullPathAction(ActionContext context, TaskQueue host) {
        super(context, host);
    }

    @Override
    protected boolean canExecute(@NotNull ActionContext context) {
        if (context == null) {
            throwNullArgument(0);
        }

        return super.canExecute(context) && context.getEntry() != null;
    }

    @Override
    @Nullable
    protected String getPathText(FileRoot file, @Nullable EntryInfo entry) {
        // Example: a root path /data/a.zip and a relative path docs/x.txt give
        // /data/a.zip/docs/x.txt. A null entry gives null, and copyPathText then copies nothing.
        return entry != null ? file.getPath().resolve(entry.getRelativePath()).toString() : null;
    }

    @Override
    protected void executeGeneric(@NotNull Object context) {
        super.copyPathText((ActionContext) context);
    }

    @Override
    protected boolean canExecuteGeneric(@NotNull Object context) {
        return canExecute((ActionContext) context);
    }

    private static void throwNullArgument(int index) {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
    }
}
