package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Searches the current directory tree for files by name and content.
 */
public final class FindFilesAction extends BaseAction {
    private final TaskQueue host;
    private final ProcessEnvironment environment;
    private final ActionMap actions;
    private final FileManagerCallbacks callbacks;

    public FindFilesAction(ActionContext context, TaskQueue host, ProcessEnvironment environment, ActionMap actions, FileManagerCallbacks callbacks) {
        super(context);
        this.host = host;
        this.environment = environment;
        this.actions = actions;
        this.callbacks = callbacks;
        init();
    }

    @Override
    protected boolean canExecute(@NotNull ActionContext context) {
        return super.canExecute(context) && context.getCurrentDirectory() != null;
    }

    @Override
    protected void execute(@NotNull ActionContext context) {
        throw new UnsupportedOperationException("not yet");
    }
}
