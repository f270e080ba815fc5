/*
 * Runs only when there is a current directory and the entry under the cursor is a file. It then
 * asks EditTools for the first editor whose pattern matches the entry's name. With no match the
 * user sees a not-possible message; otherwise Placeholder.launch starts that editor's command.
 */
package nortania;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the file under the cursor with the first matching editor tool.
 */
public final class EditAction extends BaseAction {
    private final EditTools editTools;
    private final ProcessEnvironment environment;
    private final DialogOptions dialogOptions;

    public EditAction(EditTools editTools, ActionContext context, TaskQueue host, ProcessEnvironment environment, DialogOptions dialogOptions) {
        super(context);
        this.editTools = editTools;
        this.environment = environment;
        this.dialogOptions = dialogOptions;
        init();
    }

    @Override
    protected boolean canExecute(@NotNull ActionContext context) {
        // Checked here so execute can require both values to be non-null; the ".." entry counts as
        // a directory, so isFile keeps it out.
        return super.canExecute(context) && context.getCurrentDirectory() != null && context.getEntry() != null && context.getEntry().isFile();
    }

    @Override
    protected void execute(@NotNull ActionContext context) {
        final EntryInfo entry = Preconditions.checkNotNull(context.getEntry());
        final Directory directory = Preconditions.checkNotNull(context.getCurrentDirectory());
        // Null when no configured editor's file name pattern matches this name.
        final ExternalTool editor = editTools.findEditor(entry.getName());
        if (editor == null) {
            ApplicationImages.showNotPossible("Edit", "No editor is configured for '" + entry.getName() + "'.", null, false, dialogOptions);
            return;
        }
        // The editor's only argument is the entry's descriptor as the directory renders it, not
        // its bare name.
        Placeholder.launch(editor.getCommand(), editor.getWorkingDirectory(), directory.getPath(),
           List.of(directory.getDescriptor(entry).toString()), environment, dialogOptions);
    }
}
