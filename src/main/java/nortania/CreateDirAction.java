/*
 * Asks, when there is a current directory, for the name of a new entry in it, then creates that
 * entry through FileOperations. If creation fails, an error dialog names the entry. The
 * constructor fixes the title, the default name and the kind of entry; subclasses can change what
 * is created by overriding create.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;

/**
 * Creates a directory in the current directory under a name the user enters. A relative path
 * creates the missing directories on the way.
 */
public class CreateDirAction extends BaseAction {
    private final TaskQueue host;
    protected final FileOperations fileOps;
    private final String title;
    private final String defaultName;
    private final String kind;

    public CreateDirAction(ActionContext context, TaskQueue host, FileOperations fileOps) {
        this(context, host, fileOps, "Create Directory", "New Folder", "directory");
    }

    /** Creates the action with its dialog title, default name and the kind of entry it creates. */
    protected CreateDirAction(ActionContext context, TaskQueue host, FileOperations fileOps, String title, String defaultName, String kind) {
        super(context);
        this.host = host;
        this.fileOps = fileOps;
        this.title = title;
        this.defaultName = defaultName;
        this.kind = kind;
        init();
    }

    @Override
    protected boolean canExecute(@NotNull ActionContext context) {
        // Enabled only with a current directory, which the dialog in execute starts from.
        return super.canExecute(context) && context.getCurrentDirectory() != null;
    }

    @Override
    protected void execute(@NotNull ActionContext context) {
        final Directory directory = context.getCurrentDirectory();
        if (directory == null) {
            return;
        }
        final PathPromptDialog dialog = new PathPromptDialog(directory.getPath(), Paths.get(defaultName), true, title,
                "Create a " + kind + " in '" + directory.getPath() + "'", "Enter the name of the new " + kind + ".", "Create", host.getDialogOptions());
        dialog.setOkAction(new PromptAction() {
            @Override
            protected void execute() {
                // The dialog's confirmed path; whether the name is taken is decided in create.
                final Path target = dialog.getResultPath();
                try {
                    create(target);
                } catch (IOException e) {
                    // Only an IOException is reported here; the dialog shows the entry's name and
                    // the error's message.
                    ApplicationImages.showError(title, "Creating the " + kind + " '" + OverwritePrompt.getFileNameText(target) + "' failed.",
                            OverwritePrompt.getErrorMessage(e), false, host.getDialogOptions());
                }
                // release runs after a success and after a reported IOException alike.
                fileOps.release();
            }
        });
    }

    /** Creates the entry at the confirmed target. */
    protected void create(Path target) throws IOException {
        // Checking first turns an existing name into an error, which execute shows in the error
        // dialog.
        if (Files.exists(target)) {
            throw new IOException("'" + target + "' already exists.");
        }
        fileOps.createDirectories(target);
    }
}
