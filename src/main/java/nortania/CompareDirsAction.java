/*
 * Opens a folder compare from the current directory by passing its path and the dialog options to
 * FileManagerCallbacks.openFolder. It is enabled only while the context has a current directory.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Opens a directory compare for the current directory; the compare asks for the second
 * directory.
 */
public final class CompareDirsAction extends BaseAction {
    private final FileManagerCallbacks callbacks;
    private final DialogOptions dialogOptions;

    public CompareDirsAction(ActionContext context, FileManagerCallbacks callbacks, DialogOptions dialogOptions) {
        super(context);
        this.callbacks = callbacks;
        this.dialogOptions = dialogOptions;
        init();
    }

    @Override
    protected boolean canExecute(@NotNull ActionContext context) {
        return super.canExecute(context) && context.getCurrentDirectory() != null;
    }

    @Override
    protected void execute(@NotNull ActionContext context) {
        final Directory directory = context.getCurrentDirectory();
        // The directory is read again here, and a null path is passed if there is none by now.
        callbacks.openFolder(directory != null ? directory.getPath() : null, dialogOptions);
    }
}
