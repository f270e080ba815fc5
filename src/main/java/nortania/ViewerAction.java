package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the file under the cursor as text or as a hex dump.
 */
public final class ViewerAction extends BaseAction {
    private final FileOperations fileOps;
    private final TaskQueue host;

    public ViewerAction(ActionContext context, FileOperations fileOps, TaskQueue host) {
        super(context);
        this.fileOps = fileOps;
        this.host = host;
        init();
    }

    @Override
    protected boolean canExecute(@NotNull ActionContext context) {
        return super.canExecute(context) && context.getEntry() != null && context.getEntry().isFile();
    }

    @Override
    protected void execute(@NotNull ActionContext context) {
        throw new UnsupportedOperationException("not yet");
    }
}
