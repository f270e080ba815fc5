package nortania;

/**
 * Opens a file merge; the user picks the files in the merge window.
 */
public final class ToolRunAction extends UiAction {
    private final FileManagerCallbacks callbacks;
    private final DialogOptions dialogOptions;

    public ToolRunAction(FileManagerCallbacks callbacks, DialogOptions dialogOptions) {
        this.callbacks = callbacks;
        this.dialogOptions = dialogOptions;
    }

    @Override
    protected void execute() {
        callbacks.mergeFiles(null, null, dialogOptions);
    }
}
