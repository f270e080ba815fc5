package nortania;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A BaseAction on the selected entries of the current local directory: enabled while there are
 * some, and run with their paths.
 */
abstract class SelectionAction extends BaseAction {
    protected SelectionAction(@NotNull ActionContext context) {
        super(context);
    }

    @Override
    protected boolean canExecute(@NotNull ActionContext context) {
        return super.canExecute(context) && context.getCurrentDirectory() != null && context.getCount() > 0;
    }

    @Override
    protected final void execute(@NotNull ActionContext context) {
        final Directory directory = context.getCurrentDirectory();
        if (directory == null) {
            return;
        }
        final Set<Path> paths = directory.filter(context.getSelection());
        if (!paths.isEmpty()) {
            execute(context, directory, paths);
        }
    }

    /** Runs the action on the selected paths of directory; paths is never empty. */
    protected abstract void execute(@NotNull ActionContext context, @NotNull Directory directory, @NotNull Set<Path> paths);
}
