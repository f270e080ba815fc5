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
public final class CreateDirAction extends BaseAction {
    private final TaskQueue host;
    private final FileOperations fileOps;

    public CreateDirAction(ActionContext context, TaskQueue host, FileOperations fileOps) {
        super(context);
        this.host = host;
        this.fileOps = fileOps;
        init();
    }

    @Override
    protected boolean canExecute(@NotNull ActionContext context) {
        return super.canExecute(context) && context.getCurrentDirectory() != null;
    }

    @Override
    protected void execute(@NotNull ActionContext context) {
        final Directory directory = context.getCurrentDirectory();
        if (directory == null) {
            return;
        }
        final String title = "Create Directory";
        final PathPromptDialog dialog = new PathPromptDialog(directory.getPath(), Paths.get("New Folder"), true, title,
                "Create a directory in '" + directory.getPath() + "'", "Enter the name of the new directory.", "Create", host.getDialogOptions());
        dialog.setOkAction(new PromptAction() {
            @Override
            protected void execute() {
                final Path target = dialog.getResultPath();
                try {
                    if (Files.exists(target)) {
                        throw new IOException("'" + target + "' already exists.");
                    }
                    fileOps.createDirectories(target);
                } catch (IOException e) {
                    ApplicationImages.showError(title, "Creating the directory '" + OverwritePrompt.getFileNameText(target) + "' failed.",
                            OverwritePrompt.getErrorMessage(e), false, host.getDialogOptions());
                }
                fileOps.release();
            }
        });
    }
}
