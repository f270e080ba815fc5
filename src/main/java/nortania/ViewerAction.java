/*
 * Enables itself only when the context names an entry that is a regular file. Executing it opens
 * that entry's source, read from the context's root through fileOps, in a new FileViewerPanel.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the file under the cursor as text or as a hex dump.
 */
public final class ViewerAction extends BaseAction {
    private final FileOperations fileOps;
    private final AppContext appContext;

    public ViewerAction(ActionContext context, FileOperations fileOps, TaskQueue host, AppContext appContext) {
        super(context);
        this.fileOps = fileOps;
        this.appContext = appContext;
        init();
    }

    @Override
    protected boolean canExecute(@NotNull ActionContext context) {
        // A null entry or a directory disables the action, on top of whatever the base class
        // requires.
        return super.canExecute(context) && context.getEntry() != null && context.getEntry().isFile();
    }

    @Override
    protected void execute(@NotNull ActionContext context) {
        final EntryInfo entry = context.getEntry();
        // execute receives its own context, so its entry is checked again rather than assumed from
        // canExecute.
        if (entry != null) {
            new FileViewerPanel(context.getRoot().openSource(entry, fileOps), null, true, appContext).open();
        }
    }
}
