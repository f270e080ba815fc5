package nortania;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;

/**
 * Creates a new empty file in the current directory under a name the user enters. An existing
 * file is left as it is.
 */
public final class EditNewAction extends BaseAction {
    private final TaskQueue host;
    private final FileOperations fileOps;

    public EditNewAction(ActionContext context, TaskQueue host, FileOperations fileOps) {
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
        final String title = "New File";
        final PathPromptDialog dialog = new PathPromptDialog(directory.getPath(), Paths.get("New File.txt"), true, title,
                "Create a file in '" + directory.getPath() + "'", "Enter the name of the new file.", "Create", host.getDialogOptions());
        dialog.setOkAction(new PromptAction() {
            @Override
            protected void execute() {
                final Path target = dialog.getResultPath();
                try {
                    if (!Files.exists(target)) {
                        final Path parent = target.getParent();
                        if (parent != null) {
                            fileOps.createDirectories(parent);
                        }
                        try (OutputStream out = fileOps.openOutput(target)) {
                            // Created empty.
                        }
                    }
                } catch (IOException e) {
                    ApplicationImages.showError(title, "Creating the file '" + OverwritePrompt.getFileNameText(target) + "' failed.",
                            OverwritePrompt.getErrorMessage(e), false, host.getDialogOptions());
                }
                fileOps.release();
            }
        });
    }
}
